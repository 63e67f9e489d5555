#!/bin/bash
# The Android part of the Maven build (called by maven-antrun-plugin):
#   main TARGET FRAMEWORK_APK: unpack each library AAR (classes into target/classes), then compile
#                       src/main/res with the libraries' res into R and target/resources.ap_
#   test TARGET:              unpack the test-scope AARs' classes into target/test-classes and write
#                       the config Robolectric reads to find the resources and the manifest
set -e
t=$2
unpack() { # $1 = folder of copied AARs, $2 = classes folder, $3 = folder of AARs to pass over
  for f in "$1"/*/*.aar; do
    x=${f%.aar}
    if [ -n "$3" ] && [ -f "$3/${f#$1/}" ]; then continue; fi
    [ -d "$x" ] || unzip -qo "$f" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
mkdir -p $t/classes $t/test-classes
if [ "$1" = main ]; then
  unpack $t/aar $t/classes
  args=() pkgs=()
  for d in $t/aar/*/*/; do
    [ -d "$d/res" ] && args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  mkdir -p $t/generated-sources/r
  extra=$(IFS=:; echo "${pkgs[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$3" \
    -S src/main/res "${args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
else
  unpack $t/aar-test $t/test-classes $t/aar
  # The PATH of the JVM that plays the phone: a phone has no su, so only the commands the tests
  # need are linked in (RootBeer looks for su on PATH and runs `which su`).
  mkdir -p $t/device-bin
  for c in which node npx; do
    if command -v $c >/dev/null; then ln -sf "$(command -v $c)" $t/device-bin/$c; fi
  done
  mkdir -p $t/test-classes/com/android/tools
  cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorridex.generali
EOF
fi
