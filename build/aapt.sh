#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class paths) and makes R
# with Debian's aapt from the app's and the AARs' resources.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
rm -rf "$target/aar-x" && mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    # AARs that only the tests bring (Robolectric's) go onto the test class path
    case "$name" in androidx.test*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
