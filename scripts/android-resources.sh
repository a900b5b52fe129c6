#!/usr/bin/env bash
# Android build step for Maven: unpacks every aar that Maven copied, puts their classes on the
# classpath (target/classes, or target/test-classes for test-only aars), runs Debian's aapt over
# the project's, the stand-ins' and the aars' res/ to make the R classes and the resource table,
# and writes the file through which Robolectric finds them.
set -euo pipefail
target="${1:-$PWD/target}"
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

res_args=(-S src/main/res -S stubs/res)
packages=(com.support.appcompat)
for aar in "$target"/aars/main/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$target"/aars/test/*.aar; do
    unzip -p "$aar" classes.jar > "$target/aars/test.jar" && unzip -qo "$target/aars/test.jar" -x 'META-INF/*' -d "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.platform.oms.oauth
EOT
