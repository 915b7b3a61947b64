#!/usr/bin/env bash
# Build glue, run by Maven before compiling: Maven puts no AAR on a class path, so this unpacks the
# archives that maven-dependency-plugin copied to target/aar/<scope>, puts their classes in
# target/classes (test-scoped ones in target/test-classes), and runs Debian's aapt once over
# src/main/res and the archives' res folders to make R and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
res=()
packages=()
for aar in "$target"/aar/*/*.aar; do
    dir=${aar%.aar}
    classes=$target/classes
    [[ $aar == */test/* ]] && classes=$target/test-classes
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    mkdir -p "$classes"
    [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$classes"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # The androidx archives repeat the support library's attributes, which aapt refuses.
    [[ -d $dir/res && ${aar##*/} != androidx.* ]] && res+=(-S "$dir/res")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF
