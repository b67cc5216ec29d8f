"""Stand-in for the mail provider's SMTPS server and its sign-in, used only to run the program here.

SMTPS with implicit TLS on 127.0.0.1, served by Debian's python3-aiosmtpd. Any login is accepted.
Each message received is printed to the terminal, so the user reads the registration code there.
Usage: /usr/bin/python3 mail_server.py PORT CERT_FILE KEY_FILE
"""
import signal
import ssl
import sys

from aiosmtpd.controller import Controller
from aiosmtpd.smtp import AuthResult


class PrintingHandler:
    async def handle_DATA(self, server, session, envelope):
        print("=== 邮件 from %s to %s ===" % (envelope.mail_from, ", ".join(envelope.rcpt_tos)))
        print(envelope.content.decode("utf-8", "replace"), flush=True)
        return "250 OK"


def accept_any_login(server, session, envelope, mechanism, auth_data):
    return AuthResult(success=True)


port, cert_file, key_file = int(sys.argv[1]), sys.argv[2], sys.argv[3]
context = ssl.create_default_context(ssl.Purpose.CLIENT_AUTH)
context.load_cert_chain(cert_file, key_file)
controller = Controller(PrintingHandler(), hostname="127.0.0.1", port=port, ssl_context=context,
                        authenticator=accept_any_login, auth_require_tls=False)
controller.start()
print("mail stand-in listening on 127.0.0.1:%d" % port, flush=True)
signal.sigwait({signal.SIGINT, signal.SIGTERM})
controller.stop()
