#!/usr/bin/env python3
"""Developer tool for the left-out list (left-out.txt).

  tools/leave-out.py           compile; add every file with a compiler error to the list, with its
                               first error as the reason; repeat until the build compiles
  tools/leave-out.py --retry   first take every file off the list, then do the same (shows which
                               files still fail after a change)
  tools/leave-out.py --retry PREFIX...
                               take off only the files whose path starts with a PREFIX

The list is read by tools/prepare.sh; a line is 'path  # reason'."""
import os
import re
import subprocess
import sys

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(BASE, 'left-out.txt')
INC = os.path.join(BASE, 'target', 'src-included') + '/'
KOTLIN = re.compile(r'^\[ERROR\] (/\S+?\.(?:kt|java)): \((\d+), (\d+)\) (.*)$')
JAVAC = re.compile(r'^\[ERROR\] (/\S+?\.(?:kt|java)):\[(\d+),(\d+)\] (.*)$')
SUPERTYPE = re.compile(r'^(?:\[ERROR\])?\s+class ([\w.$]+), unresolved supertypes: (.*)$')
HEADER = ('# Source files left out of the build for now: path  # first compiler error (line:column).\n'
          '# tools/prepare.sh leaves them out of target/src-included; tools/leave-out.py keeps this list.\n')


def read_list():
    entries = {}
    if os.path.exists(LIST):
        for line in open(LIST, encoding='utf-8'):
            line = line.rstrip('\n')
            if not line.strip() or line.startswith('#'):
                continue
            path, _, reason = line.partition('  # ')
            entries[path.strip()] = reason
    return entries


def write_list(entries):
    with open(LIST, 'w', encoding='utf-8') as f:
        f.write(HEADER)
        for path in sorted(entries):
            f.write(f'{path}  # {entries[path]}\n')


def compile_once():
    proc = subprocess.run(['mvn', '-B', '-o', 'compile'], cwd=BASE, capture_output=True, text=True)
    errors = {}
    for line in proc.stdout.splitlines():
        m = SUPERTYPE.match(line)
        if m:
            cls = m.group(1).split('$')[0].replace('.', '/')
            for ext in ('.java', '.kt'):
                if os.path.exists(os.path.join(BASE, 'src/main/java', cls + ext)):
                    errors.setdefault('src/main/java/' + cls + ext, 'unresolved supertypes: ' + m.group(2))
            continue
        m = KOTLIN.match(line) or JAVAC.match(line)
        if not m:
            continue
        path, row, col, msg = m.groups()
        if path.startswith(INC):
            path = 'src/main/java/' + path[len(INC):]
        elif path.startswith(BASE + '/'):
            path = path[len(BASE) + 1:]
        errors.setdefault(path, f'{row}:{col} {msg.strip()[:200]}')
    return proc.returncode == 0, errors, proc.stdout


def main():
    entries = read_list()
    if len(sys.argv) > 1 and sys.argv[1] == '--retry':
        prefixes = sys.argv[2:]
        entries = {p: r for p, r in entries.items() if prefixes and not any(p.startswith(x) for x in prefixes)}
        write_list(entries)
    rounds = 0
    while True:
        rounds += 1
        ok, errors, out = compile_once()
        if ok:
            print(f'compiles after {rounds} round(s); {len(entries)} file(s) left out')
            return 0
        outside = [p for p in errors if not p.startswith('src/main/java/')]
        if outside or not errors:
            print('errors outside src/main/java (stubs, tests, build) or unparsed failure:')
            print('\n'.join(f'{p}: {errors[p]}' for p in outside) or out[-4000:])
            return 1
        entries.update(errors)
        write_list(entries)
        print(f'round {rounds}: {len(errors)} more file(s) left out, {len(entries)} in all', flush=True)


if __name__ == '__main__':
    sys.exit(main())
