{"about": "Stand-in for the shop server's start answer (m.shop.example can't be had here)",
 "obj": {"url": "http://127.0.0.1:8080/index.html", "vercode": 1}}
