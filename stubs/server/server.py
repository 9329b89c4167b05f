# A small working stand-in for the app's web API (the app's own server cannot be had), used by
# the tests and by the README's start command. Accounts, sessions, messages and subscriptions are
# kept in memory while it runs; quizzes, flashcards, videos and languages come from data.json.
# Usage: python3 stubs/server/server.py [PORT] [--data FILE] [--messages FILE]   (PORT 0 = any free)
import argparse
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

FLAGS = ["subscription_v1", "subscription_v2", "subscription_v3", "subscription_v4", "subscription_v5",
         "subscription_q1", "subscription_q2", "subscription_q3", "subscription_q4", "subscription_full"]
# subscription_mode -> (flag, product id), as the app's Constants name them
MODES = {m: ("subscription_v%d" % m, "kabimba_v%d" % m) for m in range(1, 6)}
MODES.update({10 + q: ("subscription_q%d" % q, "kabimba_q%d" % q) for q in range(1, 5)})
MODES[20] = ("subscription_full", "kabimba_all")


class Api:
    def __init__(self, data, messages_file=None):
        self.data = data
        self.messages_file = messages_file
        self.lock = threading.Lock()
        self.accounts = {}      # email -> {name, password, session, flags...}
        self.messages = []      # contact_email messages
        self.resets = []        # forget_password requests

    @staticmethod
    def new_account(name, password):
        acc = {"name": name, "password": password, "session": None}
        acc.update({f: 0 for f in FLAGS})
        return acc

    @staticmethod
    def fail(msg, status=0, **extra):
        return dict(response="failed", msg=msg, status=status, **extra)

    def profile(self, acc, token, msg):
        ans = {"response": "success", "msg": msg, "status": 0, "unique_token": token, "name": acc["name"],
               "languages": self.data["languages"]}
        ans.update({f: acc[f] for f in FLAGS})
        return ans

    def session(self, f):
        """The account whose current session is f's unique_token, or None (a stale token)."""
        acc = self.accounts.get(f.get("email", "").lower())
        if acc and acc["session"] and acc["session"] == f.get("unique_token"):
            return acc
        return None

    def user_register(self, f):
        email, token = f.get("email", "").lower(), f.get("unique_token", "")
        if not (f.get("name") and email and f.get("password")):
            return self.fail("Name, email and password are required.")
        if email in self.accounts:
            return self.fail("This email is already registered.")
        acc = self.accounts[email] = self.new_account(f["name"], f["password"])
        acc["session"] = token
        return self.profile(acc, token, "You are registered.")

    def user_login(self, f):
        acc, token = self.accounts.get(f.get("email", "").lower()), f.get("unique_token", "")
        if not acc:
            return self.fail("No account with this email.")
        if acc["password"] != f.get("password"):
            return self.fail("Wrong password.")
        if acc["session"] and acc["session"] != token:
            return self.fail("You are logged in on another device.", 2)
        acc["session"] = token
        return self.profile(acc, token, "You are logged in.")

    def refresh_login(self, f):
        acc, token = self.accounts.get(f.get("email", "").lower()), f.get("unique_token", "")
        if not acc:
            return self.fail("No account with this email.")
        acc["session"] = token
        return self.profile(acc, token, "The previous log in was removed. You are logged in.")

    def user_logout(self, f):
        acc = self.session(f)
        if not acc:
            return self.fail("You are not logged in.", 1)
        acc["session"] = None
        return {"response": "success", "msg": "You are logged out.", "status": 0}

    def contact_email(self, f):
        if not self.session(f):
            return self.fail("You are not logged in.", 1)
        entry = {"email": f["email"], "message": f.get("message", "")}
        self.messages.append(entry)
        if self.messages_file:
            with open(self.messages_file, "a", encoding="utf-8") as out:
                out.write(json.dumps(entry) + "\n")
        return {"response": "success", "msg": "Your message has been sent.", "status": 0}

    def subscribe(self, f):
        acc = self.session(f)
        if not acc:
            return self.fail("You are not logged in.", 1)
        try:
            mode = MODES.get(int(f.get("subscription_mode", "")))
            product = json.loads(f.get("responseData", "")).get("productId")
        except (ValueError, AttributeError):
            mode, product = None, None
        flags = {k: acc[k] for k in FLAGS}
        if not mode or product != mode[1]:
            return self.fail("The purchase does not match this subscription.", **flags)
        acc[mode[0]] = flags[mode[0]] = 1
        return dict(response="success", msg="Your subscription is active.", status=0, **flags)

    def forget_password(self, f):
        email = f.get("email", "").lower()
        if email not in self.accounts:
            return dict(self.fail("No account with this email."), detail=" No account with this email.")
        self.resets.append(email)
        return {"response": "success", "msg": "Your password was sent to your email address.", "status": 0}

    def content(self, f, kind, key):
        if not self.session(f):
            return self.fail("You are not logged in.", 1)
        items = self.data[kind].get(f.get("lang_id", ""), [])
        return {"response": "success", "msg": "", "status": 0, key: items}

    def get_all_quiz(self, f):
        return self.content(f, "quiz", "quiz")

    def get_all_number_quiz(self, f):
        return self.content(f, "number_quiz", "quiz")

    def get_all_memory_cards(self, f):
        return self.content(f, "memory_cards", "memory_cards")

    def get_videos(self, f):
        rows = self.data["videos"].get(f.get("lang", "").lower(), [])
        return {"response": "success", "msg": "", "status": 0, "data": rows}

    ENDPOINTS = ["user_register", "user_login", "refresh_login", "user_logout", "contact_email",
                 "subscribe", "forget_password", "get_all_quiz", "get_all_number_quiz",
                 "get_all_memory_cards", "get_videos"]

    def call(self, name, fields):
        if name not in self.ENDPOINTS:
            return None
        with self.lock:
            return getattr(self, name)(fields)


class Handler(BaseHTTPRequestHandler):
    api = None

    def do_POST(self):
        url = urlsplit(self.path)
        name = url.query[4:].split("&")[0] if url.query.startswith("Api/") else ""
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        fields = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        answer = self.api.call(name, fields) if url.path == "/app/index.php" else None
        code = 200
        if answer is None:
            code, answer = 404, {"response": "failed", "msg": "Unknown endpoint.", "status": 0}
        out = json.dumps(answer).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, *args):
        pass


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Stand-in for the app's web API.")
    p.add_argument("port", nargs="?", type=int, default=0)
    p.add_argument("--data", default=os.path.join(here, "data.json"))
    p.add_argument("--messages", default=None)
    args = p.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.api = Api(json.load(f), args.messages)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("listening on http://127.0.0.1:%d/app/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
