#!/usr/bin/env python3
"""Build step (pom.xml, generate-sources), before the compilers run.

1. Unpacks each AAR that Maven copied to target/aar-files: its classes.jar (and libs/*.jar) into
   target/classes, so that the compilers and the tests see them (with the .kotlin_module files,
   which Kotlin needs to find top-level functions). A changed set of AARs unpacks them again.
2. Copies each AAR's res to target/aar-res, changed where Debian's aapt (linked against the API 29
   framework) can't read it: folders for API 30 and later and other locales are left out,
   <id> tags become <item type="id">, <macro> references are replaced by their value,
   android:lStar becomes the library attribute android_lStar (so the field
   ColorStateListItem_android_lStar still exists), an android: attribute is not given a format
   again, a percentage <dimen> is written as an <item>, an attribute listed twice in one declare-styleable is listed once, and an id used in
   a layout before the view that defines it is written @+id.
3. Links src/main/res with those into target/resources.ap_ (the package Robolectric loads) and
   writes R.java for the app and the extra packages given, and for each library an R with just
   its own symbols (from its R.txt).
4. Writes com/android/tools/test_config.properties for Robolectric.

Usage: resources.py <target dir> <extra app packages, colon separated>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LANGUAGE = re.compile(r'^([a-z]{2}|r[A-Z]{2}|b\+.*)$')


def wanted(folder):
    parts = folder.split('-')[1:]
    for p in parts:
        if LANGUAGE.match(p):
            return False
        m = re.match(r'^v(\d+)$', p)
        if m and int(m.group(1)) > 29:
            return False
    return True


def convert_values(text, macros):
    text = re.sub(r'<id(\s[^>]*?)/>', r'<item type="id"\1/>', text)
    text = re.sub(r'<id(\s[^>]*?)>\s*</id>', r'<item type="id"\1/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item format="fraction" name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


def convert_res(src, dst):
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith('values'):
            for f in os.listdir(os.path.join(src, folder)):
                text = open(os.path.join(src, folder, f), encoding='utf-8').read()
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', text, re.S):
                    macros[m.group(1)] = m.group(2).strip()
    # A macro may name another one.
    for _ in range(5):
        for k, v in macros.items():
            macros[k] = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], v)
    for folder in os.listdir(src):
        if not wanted(folder):
            continue
        os.makedirs(os.path.join(dst, folder))
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if not f.endswith('.xml'):
                shutil.copy(s, d)
                continue
            text = open(s, encoding='utf-8').read()
            if folder.startswith('values'):
                text = convert_values(text, macros)
            else:
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            open(d, 'w', encoding='utf-8').write(text)


def symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    out = []
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out.append(parts)
    return out


def write_library_r(package, lib_symbols, app_values, gen):
    by_type = {}
    for kind, rtype, name, _ in lib_symbols:
        value = app_values.get((rtype, name))
        if value is None:
            continue
        by_type.setdefault(rtype, []).append('        public static %s %s = %s;' % (
            kind, name, value[1] if kind == 'int' else '{ %s }' % value[1].strip()[1:-1].strip()))
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(by_type):
        lines.append('    public static final class %s {' % rtype)
        lines.extend(by_type[rtype])
        lines.append('    }')
    lines.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    target, extra = sys.argv[1], sys.argv[2]
    classes = os.path.join(target, 'classes')
    aars = os.path.join(target, 'aar')
    stamp = os.path.join(aars, '.done')
    libraries = []
    names = '\n'.join(sorted(os.listdir(os.path.join(target, 'aar-files'))))
    if os.path.exists(stamp) and open(stamp).read() != names:
        os.remove(stamp)
    if not os.path.exists(stamp):
        shutil.rmtree(aars, ignore_errors=True)
        shutil.rmtree(os.path.join(target, 'aar-res'), ignore_errors=True)
    for aar in sorted(os.listdir(os.path.join(target, 'aar-files'))):
        name = aar[:-4]
        unpacked = os.path.join(aars, name)
        if not os.path.exists(stamp):
            zipfile.ZipFile(os.path.join(target, 'aar-files', aar)).extractall(unpacked)
            jars = [os.path.join(unpacked, 'classes.jar')]
            libs = os.path.join(unpacked, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')
                                               or n.endswith('.kotlin_module')])
            if os.path.isdir(os.path.join(unpacked, 'res')):
                convert_res(os.path.join(unpacked, 'res'), os.path.join(target, 'aar-res', name))
        manifest = open(os.path.join(unpacked, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libraries.append((name, package))
    open(stamp, 'w').write(names)

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
               '-S', os.path.join(ROOT, 'src/main/res')]
    for name, _ in libraries:
        res = os.path.join(target, 'aar-res', name)
        if os.path.isdir(res):
            command += ['-S', res]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-J', gen, '--output-text-symbols', target, '--extra-packages', extra,
                '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(command, check=True)

    app_values = {}
    for kind, rtype, name, value in symbols(os.path.join(target, 'R.txt')):
        app_values[(rtype, name)] = (kind, value.strip())
    own = set(extra.split(':')) | {'com.transsion.theme'}
    for name, package in libraries:
        rtxt = os.path.join(aars, name, 'R.txt')
        if package not in own and os.path.exists(rtxt) and os.path.getsize(rtxt):
            write_library_r(package, symbols(rtxt), app_values, gen)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_merged_assets=%s\n' % (assets if os.path.isdir(assets) else os.path.join(target, 'assets')))
        f.write('android_custom_package=com.transsion.theme\n')


if __name__ == '__main__':
    main()
