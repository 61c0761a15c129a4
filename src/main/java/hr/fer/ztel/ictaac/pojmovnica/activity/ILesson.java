package hr.fer.ztel.ictaac.pojmovnica.activity;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;

/**
 * Told which lesson tile was selected.
 */
public interface ILesson {

    void onLessonSelect(Lesson lesson);
}
