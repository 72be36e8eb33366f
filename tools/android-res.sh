#!/bin/bash
# Unpacks the AAR libraries, runs Debian's aapt over the app's and the libraries' resources (R
# classes and the resource apk), and writes the config Robolectric reads. Argument: build folder.
set -e
cd "$(dirname "$0")/.."
OUT="$1"
AAR="$OUT/aar"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r" "$OUT/android"

RES_ARGS=()
PACKAGES=()
while IFS= read -r line; do
    case "$line" in *:aar:*) ;; *) continue ;; esac
    coords="${line%%:/*}"
    file="/${line#*:/}"
    file="${file%% *}"
    IFS=: read -r group artifact _ version scope _ <<< "$(echo "$coords" | sed 's/^ *//')"
    dir="$AAR/$group.$artifact-$version"
    if [ ! -f "$dir/.stamp" ] || [ "$file" -nt "$dir/.stamp" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$file" -d "$dir"
        # aapt refuses a format on an android: attribute inside declare-styleable
        if [ -d "$dir/res/values" ]; then
            sed -i -E -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' "$dir"/res/values/*.xml
        fi
        touch "$dir/.stamp"
    fi
    target="$OUT/classes"
    [ "$scope" = "test" ] && target="$OUT/test-classes"
    if [ ! -f "$target/.aar-$group.$artifact-$version" ]; then
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target" -x 'META-INF/*' 2>/dev/null || true
        done
        touch "$target/.aar-$group.$artifact-$version"
    fi
    if [ "$scope" != "test" ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        RES_ARGS+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES+=("$pkg")
    fi
done < "$AAR/aars.txt"

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
STAMP="$OUT/android/inputs.md5"
SUM=$( (find src/main/res src/main/AndroidManifest.xml src/main/assets -type f 2>/dev/null | sort | xargs md5sum; echo "${RES_ARGS[*]}") | md5sum)
if [ ! -f "$STAMP" ] || [ "$(cat "$STAMP")" != "$SUM" ] || [ ! -f "$OUT/android/resources.ap_" ]; then
    ASSETS=()
    [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
    rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
        -S src/main/res "${RES_ARGS[@]}" --extra-packages "$EXTRA" \
        -J "$OUT/generated-sources/r" -F "$OUT/android/resources.ap_" "${ASSETS[@]}"
    echo "$SUM" > "$STAMP"
fi

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$OUT/android" && pwd)/resources.ap_
android_custom_package=com.belritra.tictoz
PROPS
