#!/usr/bin/env bash
# Run by the pom at generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes in target/classes, packages src/main/res with their res/ by
# Debian's aapt into target/resources.ap_, writes every R class to target/generated-sources/r and
# tells Robolectric where the manifest and resource apk are.
set -e
cd "$(dirname "$0")"
root=$PWD t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=() seen=" "
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$t/classes" && jar xf "$dir/classes.jar")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # The support 28.0.0 AARs' res/ equal their androidx twins, which aapt refuses twice: take one.
    [ -d "$dir/res" ] || continue
    names=$(cd "$dir" && { find res -type f; grep -rho 'name="[^"]*"' res; } | sort | md5sum | cut -c1-32)
    [[ $seen != *" $names "* ]] && res+=(-S "$dir/res") && seen+="$names "
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$root/src/main/AndroidManifest.xml" \
    "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
