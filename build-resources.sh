#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the main and test classpaths, builds R.java and the resource
# apk with Debian's aapt, and tells Robolectric where the apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
aars=target/aar
gen=target/generated-sources/r

unpack() { # unpack <main|test> <classes dir>
    mkdir -p "$2"
    for f in "$aars/$1"/*/*.aar; do
        [ -f "$f" ] || continue
        d="$aars/x/$1/$(basename "$f" .aar)"
        mkdir -p "$d"
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
        done
    done
}
unpack main target/classes
unpack test target/test-classes

res=() pkgs=()
for d in "$aars"/x/main/*; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res -S stubs/res "${res[@]}" -A src/main/assets \
    -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_

mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > target/test-classes/com/android/tools/test_config.properties
