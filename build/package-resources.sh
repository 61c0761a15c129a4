#!/usr/bin/env bash
# Packs src/main/res and src/main/assets with Debian's aapt into target/resources.ap_, the resource
# table that Robolectric loads, and writes the test_config.properties that points Robolectric at it.
# R.java is the R that compiles, so every resource that res/ defines is pinned to the id R.java
# gives it: values/public.xml and the id items are generated here from R.java.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
rjava=src/main/java/hr/fer/ztel/ictaac/pojmovnica/R.java
res=target/res
rm -rf "$res" && mkdir -p target && cp -r src/main/res "$res"

# "type name id" for every resource in R.java
awk '/static final class/ { type = $5 }
     type != "styleable" && /static final int [A-Za-z_0-9]+ = [0-9]+;/ {
         gsub(/;/, ""); printf "%s %s 0x%x\n", type, $5, $7 }' "$rjava" >target/r-ids.txt

# "type name" for every resource that res/ defines; a style's R name has "_" where res/ has "."
{
    for dir in "$res"/*/; do
        type=$(basename "$dir"); type=${type%%-*}
        [ "$type" = values ] && continue
        for f in "$dir"*; do n=$(basename "$f"); n=${n%%.*}; echo "$type $n $n"; done
    done
    cat "$res"/values*/*.xml | grep -oE '<(string|color|dimen|style|attr|string-array|integer|bool) name="[^":]+"' |
        sed -E 's/<(string-array)/<array/; s/<([a-z]+) name="([^"]+)"/\1 \2/' |
        awk '{ r = $2; gsub(/\./, "_", r); print $1, r, $2 }'
    grep -rhoE '@\+id/[A-Za-z_0-9]+' "$res" | sed 's#@+id/#id #' | awk '{ print $1, $2, $2 }'
} | sort -u >target/res-names.txt

{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk 'NR == FNR { id[$1 " " $2] = $3; next }
         ($1 " " $2) in id {
             if ($1 == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", $3
             printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $3, id[$1 " " $2] }' \
        target/r-ids.txt target/res-names.txt
    echo '</resources>'
} >"$res/values/public.xml"

aapt package -f -M src/main/AndroidManifest.xml -S "$res" -A src/main/assets -I "$framework" \
    -F target/resources.ap_

config=target/resources-config/com/android/tools
mkdir -p "$config"
cat >"$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/resources.ap_
PROPS
