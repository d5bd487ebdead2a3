#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar. It unpacks them, puts
# their classes on the class paths and links the app's resources with theirs through Debian's aapt:
# the libraries' R classes go to target/generated-sources/r, the resource table to
# target/resources.ap_, and Robolectric finds both through test_config.properties.
set -e
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=()
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    d=$t/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    case $aar in
        */test/*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$out"
    fi
    if [ "$out" = "$t/classes" ] && [ -d "$d/res" ]; then
        # aapt v1 does not read the <id name="x"/> shorthand.
        find "$d/res" -name '*.xml' -path '*/values*' \
            -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done

gen=$t/aapt-java
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$gen" -F "$t/resources.ap_"
# The app's own R is the one in src/main/java.
rm -rf "$gen/com/fentario/ixeventos"
cp -r "$gen"/. "$t/generated-sources/r/"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.fentario.ixeventos
EOF
