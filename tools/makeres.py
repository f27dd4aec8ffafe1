#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: blank one-colour placeholder images,
silent sounds, and /data.pak with its nested packs in the layout ResourcePack reads.
Run from anywhere: python3 tools/makeres.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def png(w, h, rgb):
    row = b'\0' + bytes(rgb) * w
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))

# name: (width, height, colour); loaded through ResourcePack.loadImage as /name.i
IMAGES = {
    'hpB': (46, 18, (200, 40, 40)), 'mpball': (164, 40, (40, 80, 220)), 'lt': (150, 180, (250, 250, 120)),
    'glare': (226, 150, (255, 160, 0)), 'pl': (87, 48, (120, 200, 255)), 'plwords': (195, 27, (255, 220, 0)),
    'm': (240, 320, (30, 40, 90)), 'font-bk': (93, 25, (90, 60, 30)), 'font': (255, 18, (230, 200, 120)),
    'cm1': (150, 20, (80, 80, 80)), 'cm2': (74, 76, (110, 110, 110)), '45': (40, 16, (60, 120, 60)),
    'loading1': (100, 10, (70, 70, 70)), 'loading2': (100, 8, (0, 200, 0)), 'star': (42, 42, (255, 255, 150)),
    'mbg': (118, 30, (60, 40, 20)), 'ad': (16, 16, (128, 128, 128)), 'r': (24, 24, (150, 120, 80)),
    'last': (120, 60, (90, 30, 30)),
}
# loaded with Image.createImage under their own names
PLAIN_IMAGES = {'logo.png': (240, 120, (200, 60, 30)), 'logo1.png': (200, 100, (30, 60, 200))}

def wav():
    samples = b'\x80' * 800
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    body = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(samples)) + samples
    return b'RIFF' + struct.pack('<I', len(body)) + body

def midi():
    track = b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track

def pak(entries):
    """entries: list of (name, bytes). Sizes are read as 16-bit, names end with CR."""
    names = b''
    data = b''
    for name, body in entries:
        assert len(body) < 32768, name
        names += struct.pack('>i', len(body)) + name.encode() + b'\r'
        data += body
    return struct.pack('>iii', 12 + len(names) + len(data), len(names), len(entries)) + names + data

def text(s):
    """A text entry: getString drops the first character, so it starts with a byte-order mark."""
    return b'\xef\xbb\xbf' + s.replace('\n', '\r').encode('utf-8')

CO = [('end.s', text(''))]
MA = []
OE = []

def main():
    os.makedirs(OUT, exist_ok=True)
    def write(name, data):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    for name, (w, h, c) in IMAGES.items():
        write(name + '.i', png(w, h, c))
    for name, (w, h, c) in PLAIN_IMAGES.items():
        write(name, png(w, h, c))
    write('bg.mid', midi())
    for name in ('chop', 'raise', 'sweep', 'leapchop'):
        write(name + '.wav', wav())
    write('data.pak', pak([('co.pak', pak(CO)), ('ma.pak', pak(MA)), ('oe.pak', pak(OE))]))

if __name__ == '__main__':
    main()
