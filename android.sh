#!/usr/bin/env bash
# Run by Maven (pom.xml) in generate-sources: unpacks each AAR that copy-dependencies left in
# target/aars into a folder of its own, puts its classes where javac and surefire see them, and
# has Debian's aapt make R (for the app and each library) and the resource apk Robolectric loads.
set -e
t=$PWD/target
res=()
pkgs=com.lorsanex.populartones.bestringtones
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for aar in "$t"/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    out=$t/classes
    [[ $aar == */androidx.test* ]] && out=$t/test-classes
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -A src/main/assets --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lorsanex.populartones.bestringtones
END
