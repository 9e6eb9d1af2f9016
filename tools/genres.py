#!/usr/bin/env python3
# Writes the placeholder PNGs and tone WAVs under src/main/res. Rerun: python3 tools/genres.py
import os, struct, zlib, math, wave
res = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res')
# 3x5 glyphs, one octal digit per row (4 = left pixel)
FONT = dict(A='25755', B='65656', C='34443', E='74647', G='34553', H='55755', I='72227', K='55655', L='44447',
	M='57755', N='65555', O='25552', R='65655', S='34216', T='72222', U='55557', V='55552', W='55775', X='55255', Y='55222')

def rgb(h):
	return tuple(int(h[i:i + 2], 16) for i in (0, 2, 4))

def dark(c):
	l = [x / 255.0 for x in c]
	l = [x / 12.92 if x <= 0.03928 else ((x + 0.055) / 1.055) ** 2.4 for x in l]
	return 0.2126 * l[0] + 0.7152 * l[1] + 0.0722 * l[2] < 0.18

def png(name, w, h, px):
	raw = b''.join(b'\0' + b''.join(bytes(px(x, y)) for x in range(w)) for y in range(h))
	chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
	with open(os.path.join(res, 'drawable', name + '.png'), 'wb') as f:
		f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
			+ chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def badge(name, colour, word, s=64, k=3):
	c = rgb(colour)
	ink = (255, 255, 255, 255) if dark(c) else (0, 0, 0, 255)
	x0 = (s - (4 * len(word) - 1) * k) // 2
	y0 = (s - 5 * k) // 2
	def px(x, y):
		if (x - s / 2.0 + .5) ** 2 + (y - s / 2.0 + .5) ** 2 > (s / 2.0) ** 2:
			return (0, 0, 0, 0)
		i, gx, gy = (x - x0) // (4 * k), (x - x0) % (4 * k) // k, (y - y0) // k
		if x >= x0 and 0 <= i < len(word) and gx < 3 and 0 <= gy < 5 and int(FONT[word[i]][gy]) >> (2 - gx) & 1:
			return ink
		return c + (255,)
	png(name, s, s, px)

def tone(name, parts, rate=8000):
	data = bytearray()
	for hz, sec in parts:
		n = int(rate * sec)
		data += bytes(128 + int(90 * math.sin(2 * math.pi * hz * i / rate) * min(1, i / 80.0, (n - i) / 80.0)) if hz else 128 for i in range(n))
	w = wave.open(os.path.join(res, 'raw', name + '.wav'), 'wb')
	w.setnchannels(1); w.setsampwidth(1); w.setframerate(rate); w.writeframes(bytes(data)); w.close()

for d in ('drawable', 'raw'):
	os.makedirs(os.path.join(res, d), exist_ok=True)
for name, colour, word in (('mic_idle', '546E7A', 'MIC'), ('mic_listening', '2E7D32', 'HEAR'), ('mic_processing', 'F9A825', 'BUSY'),
		('mic_speaking', '1565C0', 'TALK'), ('mic_ready', '00796B', 'GO'), ('mic_paused', '6A1B9A', 'WAIT'),
		('mic_muted', '37474F', 'MUTE'), ('mic_error', 'C62828', 'ERR'), ('mic_active', '9CCC65', 'ON'),
		('eva_open', '00897B', 'EVA'), ('eva_blink', '004D40', 'EVA'), ('icon', '283593', 'AVX')):
	badge(name, colour, word)
# row backgrounds: pale ones under the rows' black text, mid tones where the dark styles' white text also reads
for name, colour in (('status_dark', '747E8C'), ('status_light', 'DDDDDD'), ('bubble_default', 'F4F4F4'), ('bubble_me_dark', '4A78A8'),
		('bubble_them_dark', '448552'), ('bubble_them_light', 'DCEFD9'), ('bubble_more_dark', '8A68AE'), ('bubble_more_light', 'E8DFF2'),
		('card_normal', 'FFF8DC'), ('card_accent', 'FFE0B2'), ('card_plain', 'FFFFFF'), ('card_muted', 'CFCFCF')):
	png(name, 8, 8, lambda x, y, c=rgb(colour): c + (255,))
tone('beep', [(880, 0.15)])
tone('double_beep', [(1200, 0.1), (0, 0.08), (1200, 0.1)])
tone('default_alarm', [(988, 0.25), (784, 0.25)] * 3)
