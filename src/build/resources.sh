#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources) as: resources.sh BASEDIR TARGETDIR.
# Compiles the app's resources with every AAR's (copied to TARGETDIR/aars) by Debian's aapt into
# TARGETDIR/app-resources.apk, writes the libraries' R classes, unpacks each AAR's classes where
# javac and surefire see them, and tells Robolectric where the app is.
set -euo pipefail
base=$1 target=$2
gen=$target/generated-sources/r ext=$target/android-ext
rm -rf "$gen" "$ext"
mkdir -p "$gen" "$ext/res/values" "$target/classes" "$target/test-classes/com/android/tools"

res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> tag.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
done

# Debian's framework-res is API 29: a second framework apk declares the two newer attributes
# that the AARs use, with their real public ids.
echo '<manifest package="android"/>' > "$ext/AndroidManifest.xml"
cat > "$ext/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <attr name="dataExtractionRules" format="reference"/>
    <public type="attr" name="lStar" id="0x01010647"/>
    <public type="attr" name="dataExtractionRules" id="0x0101063e"/>
</resources>
XML
aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$ext/android-ext.apk" 2>/dev/null

aapt package -f -m --auto-add-overlay --non-constant-id \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$ext/android-ext.apk" \
  -F "$target/app-resources.apk" -J "$gen" > "$target/aapt.log" 2>&1 || { cat "$target/aapt.log"; exit 1; }
# The app's R class is the checked-in one.
rm "$gen/com/example/puzzlegames/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app-resources.apk
android_custom_package=com.example.puzzlegames
PROPS
