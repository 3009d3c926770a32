#!/usr/bin/env python3
"""Stand-in for the app's account and payments backend (sign-in and billing service).

In-memory only; everything is lost when the process stops.
Start: python3 stubs/payments_server.py --port 8077
"""
import argparse
import json
import secrets
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock

TRIAL_SECONDS = 7 * 24 * 3600

users = {}            # email -> {"password", "userId"}
reset_codes = {}      # email -> code
device_seen = {}      # deviceId -> first-seen time
user_seen = {}        # userId -> first-seen time
setup_secrets = {}    # clientSecret -> used (bool)
subscriptions = {}    # subscriptionId -> {"customerId", "status", "email", "userId", "deviceId"}
lock = Lock()
args = None


def parse_version(v):
    try:
        parts = [int(p) for p in str(v or "0").strip().split(".")]
    except ValueError:
        parts = [0]
    return parts


def version_less(a, b):
    pa, pb = parse_version(a), parse_version(b)
    n = max(len(pa), len(pb))
    return pa + [0] * (n - len(pa)) < pb + [0] * (n - len(pb))


def register(b):
    email, password = (b.get("email") or "").strip(), b.get("password") or ""
    if not email or not password:
        return {"success": False, "message": "Email and password are required"}
    if email in users:
        return {"success": False, "message": "An account with this email already exists"}
    users[email] = {"password": password, "userId": uuid.uuid4().hex}
    return {"success": True, "userId": users[email]["userId"], "token": secrets.token_hex(16)}


def login(b):
    u = users.get((b.get("email") or "").strip())
    if u and u["password"] == (b.get("password") or ""):
        return {"success": True, "userId": u["userId"], "token": secrets.token_hex(16)}
    return {"success": False, "message": "Invalid email or password"}


def request_password_reset(b):
    email = (b.get("email") or "").strip()
    if email not in users:
        return {"success": False, "message": "No account with this email"}
    code = "%06d" % secrets.randbelow(1000000)
    reset_codes[email] = code
    print("reset code for %s: %s" % (email, code), flush=True)
    return {"success": True, "message": "A reset code has been sent to your email"}


def reset_password(b):
    email = (b.get("email") or "").strip()
    code, new = b.get("resetCode") or "", b.get("newPassword") or ""
    if email in reset_codes and reset_codes[email] == str(code) and new:
        del reset_codes[email]
        users[email]["password"] = new
        return {"success": True, "message": "Password has been reset"}
    return {"success": False, "message": "Invalid reset code or password"}


def find_subscription(user_id, device_id):
    for sid, s in subscriptions.items():
        if s["status"] != "canceled" and (
                (user_id and s["userId"] == user_id) or (device_id and s["deviceId"] == device_id)):
            return sid, s
    return None, None


def register_device(b):
    now, device_id, user_id = time.time(), b.get("deviceId"), b.get("userId")
    seen = []
    if device_id:
        seen.append(device_seen.setdefault(device_id, now))
    if user_id:
        seen.append(user_seen.setdefault(user_id, now))
    first = min(seen) if seen else now
    sid, s = find_subscription(user_id, device_id)
    return {"trialUsed": now - first >= TRIAL_SECONDS, "hasActiveSubscription": s is not None,
            "customerId": s["customerId"] if s else None, "subscriptionId": sid}


def check_version(b):
    cur = b.get("currentVersion") or "0"
    required = version_less(cur, args.minimum_version)
    has = version_less(cur, args.latest_version)
    msg = ("An update is required to keep using the app" if required
           else "A new version is available" if has else "You are using the latest version")
    return {"requiresUpdate": required, "hasUpdate": has, "latestVersion": args.latest_version,
            "minimumVersion": args.minimum_version, "downloadUrl": args.download_url, "message": msg}


def create_setup_intent(b):
    secret = "seti_%s_secret_%s" % (secrets.token_hex(12), secrets.token_hex(12))
    setup_secrets[secret] = False
    return {"clientSecret": secret}


def create_subscription(b):
    secret = b.get("clientSecret")
    if setup_secrets.get(secret) is not False:
        return 400, {"error": "Unknown or already used client secret"}
    setup_secrets[secret] = True
    sid, cid = "sub_" + secrets.token_hex(12), "cus_" + secrets.token_hex(12)
    subscriptions[sid] = {"customerId": cid, "status": "active", "email": b.get("email"),
                          "userId": b.get("userId"), "deviceId": b.get("deviceId")}
    print("subscription %s for customer %s (%s)" % (sid, cid, b.get("email")), flush=True)
    return {"subscriptionId": sid, "customerId": cid}


def check_subscription(b):
    for s in subscriptions.values():
        if s["customerId"] == b.get("customerId"):
            return {"status": s["status"]}
    return {"status": None}


def cancel_subscription(b):
    s = subscriptions.get(b.get("subscriptionId"))
    if not s:
        return {"success": False, "status": None}
    s["status"] = "canceling"
    return {"success": True, "status": "canceling"}


ROUTES = {
    "register": register, "login": login,
    "request-password-reset": request_password_reset, "reset-password": reset_password,
    "register-device": register_device, "check-version": check_version,
    "create-setup-intent": create_setup_intent,
    "create-subscription-with-payment-method": create_subscription,
    "check-subscription": check_subscription, "cancel-subscription": cancel_subscription,
}


class Handler(BaseHTTPRequestHandler):
    def send_json(self, code, obj):
        data = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        prefix = "/api/payments/"
        path = self.path.split("?", 1)[0]
        fn = ROUTES.get(path[len(prefix):]) if path.startswith(prefix) else None
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        if fn is None:
            return self.send_json(404, {"error": "Not found"})
        try:
            body = json.loads(raw) if raw.strip() else {}
            if not isinstance(body, dict):
                raise ValueError("body must be a JSON object")
        except ValueError as e:
            return self.send_json(400, {"error": "Bad JSON: %s" % e})
        with lock:
            result = fn(body)
        code, result = result if isinstance(result, tuple) else (200, result)
        self.send_json(code, result)

    def do_GET(self):
        self.send_json(404, {"error": "Not found"})

    def log_message(self, fmt, *a):
        print("%s - %s" % (self.address_string(), fmt % a), flush=True)


def main():
    global args
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--port", type=int, default=8077)
    p.add_argument("--latest-version", default="1.0.0")
    p.add_argument("--minimum-version", default="1.0.0")
    p.add_argument("--download-url", default="https://example.com/donkey.apk")
    args = p.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("payments stand-in on http://127.0.0.1:%d/api/payments/" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
