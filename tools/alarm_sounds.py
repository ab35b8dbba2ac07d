#!/usr/bin/env python3
"""Writes the two placeholder alarm sounds, src/main/res/raw/alarm_on.wav and alarm_off.wav: a
0.3 s sine tone each (8 kHz, 8-bit mono), 880 Hz for an alarm raised and 440 Hz for the others.
HeimanServer.CreateInform plays them by their ids, pinned in res/values/public.xml."""
import math, os, wave

raw = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'raw')
os.makedirs(raw, exist_ok=True)
for name, hz in (('alarm_on', 880), ('alarm_off', 440)):
    with wave.open(os.path.join(raw, name + '.wav'), 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(128 + int(100 * math.sin(2 * math.pi * hz * i / 8000)) for i in range(2400)))
