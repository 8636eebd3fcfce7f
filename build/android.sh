#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): installs the tools a clean machine lacks,
# unpacks the AARs, links the resources with aapt, writes Robolectric's test config and builds the
# native library. Arguments: project dir, target dir, java.home.
set -euo pipefail
base=$1; target=$2; jhome=$3
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v gcc >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res fonts-dejavu-core gcc unzip
fi

aars="$target/aar"; libs="$target/aar-unpacked"; classes="$target/classes"; gen="$target/generated-sources/r"
mkdir -p "$libs" "$classes" "$gen" "$target/native"

# Each AAR in its own folder; its classes onto the class path.
packages=()
res_args=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$libs/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
        if [ -d "$dir/res" ]; then
            # aapt1 rejects some newer XML forms
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' \
                -e 's#"@id/#"@+id/#g' {} +
        fi
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
    -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS

gcc -shared -fPIC -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/libweights.so" "$base/src/main/c/weights.c"
