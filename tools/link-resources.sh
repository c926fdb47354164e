#!/bin/bash
# Unpacks the AARs that Maven copied to <build>/aars, puts their classes into the class folders
# and links src/main/res with their res/ through Debian's aapt: R.java for the app and for every
# library with resources, and the resources APK that Robolectric loads.
# Usage: link-resources.sh <project dir> <build dir>
set -euo pipefail
base=$1
build=$2
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$build/aar" "$build/generated-sources/r"
mkdir -p "$build/aar" "$build/classes" "$build/test-classes" "$build/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
    classes=$build/classes
    [ "$scope" = test ] && classes=$build/test-classes
    for aar in "$build/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$build/aar/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$classes" && jar xf "$jar")
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -J "$build/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$build/resources.ap_"
