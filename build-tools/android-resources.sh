#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AARs that copy-dependencies left in
# target/aars, links the app's resources with theirs through Debian's aapt, and writes
# R.java, the resource APK and Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

aars=$target/aars
classes=$target/aar-classes
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$classes" "$unpacked" "$gen"

packages=()
res_dirs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt v1 takes ids only as <item type="id" .../>.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x "META-INF/*" 2>/dev/null || true
    done
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$package")
  fi
done

# The API 29 framework-res lacks android:attr/lStar (API 31) that androidx core uses:
# a tiny extra "android" package declares it under its real id.
lstar=$target/lstar
if [ ! -f "$lstar/lstar.apk" ]; then
  mkdir -p "$lstar/res/values"
  cat > "$lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
  cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" \
    -F "$lstar/lstar.apk" 2>/dev/null
fi

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# The older version's classes import their R from com.talravio.android.dictionary.es.free.
packages+=(com.talravio.android.dictionary.es.free)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  "${assets[@]}" \
  -I "$framework" -I "$lstar/lstar.apk" \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_" 2>&1 \
  | grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' || true
[ -f "$gen/com/talravio/android/dictionary/R.java" ] || { echo "aapt failed" >&2; exit 1; }

config=$target/robolectric-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.talravio.android.dictionary
PROPS
