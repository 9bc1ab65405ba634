#!/usr/bin/env bash
# Run by Maven in target/ (generate-sources): puts the AARs' classes on the class paths, and has Debian's aapt v1
# make R (for the app and each AAR package) and the resource package that Robolectric loads.
set -eu
base=$1
# The AAR classes: main ones into classes/, test ones into test-classes/.
for scope in main test; do
  dest=classes; [ $scope = test ] && dest=test-classes
  mkdir -p $dest
  for aar in aar-$scope/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qn "$jar" -d $dest
    done
    # Two things in AAR resources that aapt v1 rejects.
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar" *\/>/d' {} +
  done
done
resources=(); packages=()
for dir in aar-main/*/; do
  [ -d "$dir/res" ] && resources+=(-S "$dir/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -J generated-sources/r -F resources.ap_
# Robolectric finds the app's resources and manifest through this file on the test class path.
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=by.calrimex.titan.store
EOF
