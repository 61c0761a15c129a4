/*
 * Callback that receives a LessonTerm once its creation is done.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;

public interface OnFinishedCreatingLessonTermListener {

    public void finish(LessonTerm lessonTerm);

}
