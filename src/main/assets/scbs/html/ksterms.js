/* Agree and Decline buttons of ksterms.html. They call the page's bridge, which the app
   registers as "android" (and "Android"): agreeClick or SCBSagreeClick, and disagreeClick.
   The app calls hideBtn() where the terms are only shown. The buttons are added here so that
   the AgreementDialog, which shows this file as text, shows only the terms. */
(function () {
  function bridge() { return window.android || window.Android || {}; }
  function call(names) {
    var b = bridge();
    for (var i = 0; i < names.length; i++) if (typeof b[names[i]] === 'function') return b[names[i]]();
  }
  var bar = document.createElement('div');
  bar.id = 'buttons';
  bar.style.cssText = 'display:flex;gap:12px;margin:20px 0';
  [['Decline', '#ccc', '#333', ['disagreeClick']], ['Agree', '#1e73be', '#fff', ['agreeClick', 'SCBSagreeClick']]].forEach(function (b) {
    var el = document.createElement('button');
    el.textContent = b[0];
    el.style.cssText = 'flex:1;padding:12px;border:0;border-radius:4px;font-size:15px;background:' + b[1] + ';color:' + b[2];
    el.onclick = function () { call(b[3]); };
    bar.appendChild(el);
  });
  document.body.appendChild(bar);
  window.hideBtn = function () { bar.style.display = 'none'; };
})();
