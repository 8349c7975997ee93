#!/usr/bin/env bash
# Links the app's and the AARs' resources with Debian's aapt and unpacks the AARs' classes onto the class path.
set -e
T=$1; A=$T/aar; cd "$(dirname "$0")/.."
for f in "$A"/*.aar; do d="${f%.aar}"; [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }; done
find "$A" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[a-z|]+" name="android:#<attr name="android:#g; s#"@id/#"@+id/#g'
S=(); P=()
for d in "$A"/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -f "$d/classes.jar" ] && (mkdir -p "$T/classes" && cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*'; unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
done
mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
rm -f "$T/generated-sources/r/com/soltatec/R.java"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.soltatec
P
