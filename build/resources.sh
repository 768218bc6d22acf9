#!/usr/bin/env bash
# Called by the pom with the path of every AAR dependency. Maven puts no AAR on a class path, so
# each AAR is unpacked into a folder of its own and its classes into target/classes. Debian's aapt
# then makes R and the resources apk from the app's and the AARs' resources, and Robolectric is
# told where they are.
set -e
cd "$(dirname "$0")/.."
res=()
for aar in "$@"; do
    dir=target/aar/$(echo "$aar" | tr / _)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.apk
android_custom_package=com.mitaria.tattoo
END
