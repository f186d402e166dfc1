#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources (pom.xml).

Unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes), links the
app's and the AARs' resources with Debian's aapt into target/android/resources.ap_, writes the R
classes (the app's, com.cydarex.mediaplayer's and each library's, with the ids of the one table)
and Robolectric's test_config.properties. Argument: the app package.
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

APP = sys.argv[1]
EXTRA_PACKAGES = ['com.cydarex.mediaplayer']
OWN_R = {'androidx.cardview'}  # src/main/java/androidx/cardview/R.java is the project's own
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
TARGET = os.path.abspath('target')
ANDROID = os.path.join(TARGET, 'android')
GEN = os.path.join(TARGET, 'generated-sources', 'android-r')


def aar_list(name):
    with open(os.path.join(ANDROID, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack(aar, classes):
    out = os.path.join(ANDROID, 'aar', os.path.basename(aar)[:-4])
    if os.path.exists(out):
        return out
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF')])
    fix_res(os.path.join(out, 'res'))
    return out


def fix_res(res):
    """Rewrites what aapt v1 rejects in aapt2-era library resources."""
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        else:
            new = text.replace('="@id/', '="@+id/')
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def package_of(aar_dir):
    with open(os.path.join(aar_dir, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def symbols(path):
    table = {}
    with open(path) as f:
        for line in f:
            kind, typ, name, value = line.rstrip('\n').split(' ', 3)
            table[(typ, name)] = (kind, value)
    return table


def write_r(package, names, table):
    classes = {}
    for typ, name in names:
        if (typ, name) in table:
            kind, value = table[(typ, name)]
            classes.setdefault(typ, []).append(f'        public static final {kind} {name} = {value};')
    body = ''.join(f'    public static final class {typ} {{\n' + '\n'.join(fields) + '\n    }\n'
                   for typ, fields in classes.items())
    out = os.path.join(GEN, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n{body}}}\n')


def main():
    classes = os.path.join(TARGET, 'classes')
    aars = [unpack(a, classes) for a in aar_list('aars.txt')]
    for a in aar_list('test-aars.txt'):
        if a not in aar_list('aars.txt'):
            unpack(a, os.path.join(TARGET, 'test-classes'))
    os.makedirs(GEN, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK, '-S', 'src/main/res']
    for a in aars:
        if os.path.isdir(os.path.join(a, 'res')):
            cmd += ['-S', os.path.join(a, 'res')]
    cmd += ['-A', 'src/main/assets', '-J', GEN, '--output-text-symbols', ANDROID,
            '--extra-packages', ':'.join(EXTRA_PACKAGES), '-F', os.path.join(ANDROID, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    table = symbols(os.path.join(ANDROID, 'R.txt'))
    done = {APP, *EXTRA_PACKAGES, *OWN_R}
    for a in aars:
        r_txt = os.path.join(a, 'R.txt')
        package = package_of(a)
        if package in done or not os.path.exists(r_txt) or os.path.getsize(r_txt) == 0:
            continue
        done.add(package)
        write_r(package, symbols(r_txt).keys(), table)
    os.makedirs(os.path.join(TARGET, 'tmp'), exist_ok=True)  # the tests' java.io.tmpdir
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
                f'android_resource_apk={os.path.join(ANDROID, "resources.ap_")}\n'
                f'android_custom_package={APP}\n')


main()
