// TALDANIA's player panel: the players in players.json, read every five seconds.
(function () {
  var box = document.createElement("div");
  box.id = "taldania-players";
  document.body.appendChild(box);

  function show(players) {
    box.textContent = players.length ? "" : "No players online";
    players.forEach(function (p) {
      var row = document.createElement("div");
      row.textContent = p.name + " " + p.dimension + " " + [p.x, p.y, p.z].map(Math.round).join(" ");
      box.appendChild(row);
    });
  }

  function load() {
    fetch("assets/taldania/players.json", { cache: "no-store" })
      .then(function (response) { return response.json(); })
      .then(function (data) { show(data.players); })
      .catch(function () {});
  }

  load();
  setInterval(load, 5000);
})();
