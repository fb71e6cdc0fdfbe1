# Unpacks the AARs' classes into target/classes; aapt makes R (target/r) and the resources APK.
set -e
cd target
mkdir -p r
S="-S ../src/main/res"; P=
for a in aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk
