#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and makes R (app and libraries) and the
# resource APK that Robolectric reads, with Debian's aapt. Called by the pom in generate-resources.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-work; gen=$target/generated-r
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

res_args=(); packages=()
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/$name
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  out=$target/test-classes
  [ -f "$target/aars/main/$name.aar" ] && out=$target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ]; then
    # aapt 1 does not know aapt2's <id name="x"/> shorthand
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
  fi
done

# android:attr/lStar is missing from the API 29 framework table
stub=$work/lstar
mkdir -p "$stub/res/values"
cat > "$stub/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$stub/res/values/attrs.xml" <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -I "$framework" -F "$stub/lstar.apk" >/dev/null

extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.brarafen.aptoolspro | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" -I "$stub/lstar.apk" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" -m -J "$gen" -F "$target/resources.ap_" 2>"$work/aapt.log" ||
  { cat "$work/aapt.log"; exit 1; }
javac -nowarn -d "$target/classes" $(find "$gen" -name R.java)

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brarafen.aptoolspro
PROPS
