#!/usr/bin/env bash
# Unpacks the androidx AARs that Maven copied to target/, puts their classes where kotlinc, javac
# and surefire find them, and has Debian's aapt make R for the app and every library package, plus
# the resource APK that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()

unpack() { # unpack AAR CLASSES_DIR
    local dir="$target/aar-unpacked/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name=.../> nor a format on a redeclared android: attr.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

config="$target/generated-test-resources/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.taltator.starvision.vts
PROPS
