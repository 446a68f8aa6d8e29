// The exhibition's script, shared by exe/index.html, exe/index_xs.html and qui/index.html.
// It reads data through the app's bridge object Android and drives its speaker;
// the app calls back exe.speaker.can_speak() and exe.speaker.completed().
var exe = {
	// The XML document at an assets path, read through the bridge
	xml: function (path) {
		return new DOMParser ().parseFromString (Android.load_xml (path), "text/xml");
	},
	text: function (node, tag) {
		var found = node.getElementsByTagName (tag)[0];
		return found ? found.textContent : "";
	},
	// Lists the items of an XML file; choosing one shows it and loads its sound
	start: function (path) {
		Android.hello ("exe: " + path);
		var items = exe.xml (path).getElementsByTagName ("item"), list = document.getElementById ("list");
		Array.prototype.forEach.call (items, function (item) {
			var entry = document.createElement ("li");
			entry.textContent = exe.text (item, "title");
			entry.onclick = function () {
				document.getElementById ("title").textContent = exe.text (item, "title");
				document.getElementById ("text").textContent = exe.text (item, "text");
				exe.speaker.load (exe.text (item, "sound"));
			};
			list.appendChild (entry);
		});
	},
	speaker: {
		timer: null,
		// Builds the speaker's controls in the element with id "speaker"
		build: function () {
			document.getElementById ("speaker").innerHTML =
				'<button id="play" onclick="exe.speaker.show (Android.sound_play_stop ())">Play</button> ' +
				'<button id="rewind" onclick="Android.sound_rewind (); exe.speaker.tick ()">Rewind</button> ' +
				'<button id="stop" onclick="Android.sound_stop (); exe.speaker.show (Android.sound_state ())">Stop</button> ' +
				'<span id="time"></span>';
			exe.speaker.show (0);
		},
		load: function (src) {
			if (!document.getElementById ("play")) exe.speaker.build ();
			exe.speaker.show (0);
			Android.sound_load (src);
		},
		// The sound is ready: play it
		can_speak: function () {
			Android.sound_play ();
			exe.speaker.show (Android.sound_state ());
		},
		completed: function () {
			exe.speaker.show (Android.sound_state ());
		},
		// state: 0 no player, 1 playing, 2 not playing
		show: function (state) {
			["play", "rewind", "stop"].forEach (function (id) { document.getElementById (id).disabled = state == 0; });
			document.getElementById ("play").textContent = state == 1 ? "Pause" : "Play";
			clearInterval (exe.speaker.timer);
			if (state == 1) exe.speaker.timer = setInterval (exe.speaker.tick, 500);
			exe.speaker.tick ();
		},
		tick: function () {
			document.getElementById ("time").textContent = Android.sound_current () + " / " + Android.sound_duration () + " s";
		}
	}
};
