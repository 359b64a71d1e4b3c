#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the aars that copy-dependencies put in target/aar,
# puts their classes on the classpath, and has aapt build R and the resource apk that Robolectric
# loads through com/android/tools/test_config.properties.
# Argument: the framework-res.apk that aapt links against.
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() packages=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    dir=$t/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case $aar in
        */main/*) classes=$t/classes
                  [ -d "$dir/res" ] && res+=(-S "$dir/res")
                  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)") ;;
        *)        classes=$t/test-classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
EOF
