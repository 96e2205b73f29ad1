#!/usr/bin/env python3
"""Stand-in for the TV box's remote-control server, a device that can't be had here.

It answers the app's scan on UDP 7007 with [width, height, version] and, on TCP 7008, the commands
that the app sends, from the data file beside it (tvbox.json): the categories and apps, an icon made
for each package, a screenshot of the asked size, and a pointer that moveMouse moves within its
screen. It prints each command it gets ("< ...") and each that it sends ("> ...").
A command on the wire is Java's writeUTF of "<name> <JSON array of parameters>"; a parameter
"byte[]" stands for bytes that follow as a four-byte length and the bytes.
Run it only inside the tests' network namespace: python3 stubs/tvbox.py
"""
import base64
import json
import os
import socket
import struct
import sys
import threading
import zlib

BYTES_MARK = "byte[]"
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "tvbox.json")))
WIDTH, HEIGHT, VERSION = DATA["screen"]
pointer = [WIDTH // 2, HEIGHT // 2]
lock = threading.Lock()
sys.stdout.reconfigure(encoding="utf-8", line_buffering=True)


def png(width, height, rgb):
    """A PNG of one colour."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\0" + bytes(rgb) * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def read_exact(conn, count):
    data = b""
    while len(data) < count:
        part = conn.recv(count - len(data))
        if not part:
            raise EOFError
        data += part
    return data


def read_utf(conn):
    """Java's readUTF: a two-byte length, then modified UTF-8."""
    length, = struct.unpack(">H", read_exact(conn, 2))
    data = read_exact(conn, length).replace(b"\xc0\x80", b"\0")
    return data.decode("utf-8", "surrogatepass").encode("utf-16", "surrogatepass").decode("utf-16")


def send(conn, name, *params):
    line = name + " " + json.dumps([BYTES_MARK if isinstance(p, bytes) else p for p in params], separators=(",", ":"))
    data = line.encode("ascii")
    payload = b"".join(struct.pack(">i", len(p)) + p for p in params if isinstance(p, bytes))
    with lock:
        print(">", line)
    conn.sendall(struct.pack(">H", len(data)) + data + payload)


def answer(conn, name, params):
    if name == "moveMouse":
        with lock:
            pointer[0] = min(max(pointer[0] + params[0], 0), WIDTH - 1)
            pointer[1] = min(max(pointer[1] + params[1], 0), HEIGHT - 1)
        send(conn, "core.KRemoteClient.mouseEventFinish", *pointer)
    elif name == "getAllCategories":
        send(conn, "launcher.MyTvLauncherActivity.returnAllCategories", json.dumps(DATA["categories"]))
    elif name == "getAllApks":
        send(conn, "launcher.MyTvLauncherActivity.returnAllApks", json.dumps(DATA["apks"]))
    elif name == "getAppIcon":
        send(conn, "core.KRemoteClient.returnAppIcon", png(16, 16, zlib.crc32(params[0].encode()).to_bytes(4, "big")[:3]))
    elif name == "screenShotBase64":
        left, top, width, height, pic_width, pic_height = params[:6]
        image = base64.b64encode(png(pic_width, pic_height, (40, 80, 120))).decode("ascii")
        send(conn, "core.KRemoteClient.returnScreenShotBase64", image, left, top, width, height, pic_width, pic_height)


def serve(conn):
    with conn:
        try:
            while True:
                line = read_utf(conn)
                name, _, text = line.partition(" ")
                params = json.loads(text)
                for i, param in enumerate(params):
                    if param == BYTES_MARK:
                        length, = struct.unpack(">i", read_exact(conn, 4))
                        params[i] = read_exact(conn, length)
                with lock:
                    print("<", line)
                answer(conn, name, params)
        except (EOFError, OSError):
            pass


def scan_answers(udp):
    while True:
        data, address = udp.recvfrom(1024)
        # The phone's own loopback is not the box: only a scan that comes over the network is answered.
        if not address[0].startswith("127."):
            udp.sendto(json.dumps([WIDTH, HEIGHT, VERSION]).encode(), address)


udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
udp.bind(("0.0.0.0", 7007))
threading.Thread(target=scan_answers, args=(udp,), daemon=True).start()
server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
server.bind(("0.0.0.0", 7008))
server.listen()
print("ready")
while True:
    threading.Thread(target=serve, args=(server.accept()[0],), daemon=True).start()
