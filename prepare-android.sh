#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies put in target/aars:
# their classes go into target/classes, their res beside the app's into one aapt link, which
# writes R for the app and for every AAR package, and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res=(-S ../src/main/res)
packages=()
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d classes
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
