cd target;mkdir -p gen;cp -r ../stubs/wechat/* gen
for a in dependency/*.aar;do d=${a%.aar};unzip -qo $a -d $d;unzip -qo $d/classes.jar -d classes;done
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $(printf ' -S %s' dependency/*/res) --extra-packages $(grep -ho 'package="[^"]*' dependency/*/AndroidManifest.xml|cut -c10-|paste -sd:) -J gen -F r.ap_
