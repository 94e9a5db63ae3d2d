/*
 * Chart engine of the chart-v2 pages. It draws the chart data the app hands in
 * ({StockList:[{Stock, Period, ChartList:[{Label, Panel, Series, DateIndex, Color}]}]},
 * OHLC rows [date ms, open, high, low, close]) on the page's <canvas>, keeps the alert lines
 * (MainAlert, VolumeAlert) and the drawing tools (StockChart), and calls back the "android"
 * bridge and the callbacks handed in with the options.
 */
(function () {
  var cv = document.getElementById('chart'), ctx = cv.getContext('2d');
  var PAL = ['#2f7ed8', '#f28f43', '#8bbc21', '#c42525', '#1aadce', '#8e44ad', '#77a1e5', '#a6c96a'];
  var UP = '#1e9e5a', DOWN = '#d64541', GRID = 'rgba(128,128,128,.25)', TEXT = '#888',
      ALERT = '#f0a30a', DRAW = '#3b8fd9', AXIS_W = 60, AXIS_H = 18;
  var opt = {}, m = null, panels = [], view = {len: 0, end: 0, yTop: [], yBot: []};
  var alerts = [], drawings = [], state = 'none', stateArg = '', so = {};
  var fibo = [0, 38.2, 50, 61.8, 100], fitAlerts = false, rightSpace = 0, drag = null;
  var W = 0, H = 0;

  function bridge(name) {
    var a = window.android;
    if (a && typeof a[name] === 'function') a[name].apply(a, [].slice.call(arguments, 1));
  }
  function num(v) { return typeof v === 'number' && isFinite(v); }

  /* Splits the reply into the price rows and panels of indicator items. */
  function buildModel() {
    var list = (opt.data && opt.data.StockList) || [], params = (opt.api && opt.api.params) || [];
    var p0 = params[0] || {}, cl = p0.ChartList || {};
    var compare = !!(opt.plotOptions && opt.plotOptions.series && opt.plotOptions.series.compare === 'percent');
    var byName = {}, k;
    panels = [];
    function panel(name) {
      if (!byName[name]) { byName[name] = {name: name, items: []}; panels.push(byName[name]); }
      return byName[name];
    }
    panel('OHLC');
    function ohlcRows(s) {
      var c = (s && s.ChartList) || [];
      for (var i = 0; i < c.length; i++) if ((c[i].Panel || 'OHLC') === 'OHLC' && Array.isArray((c[i].Series || [])[0])) return c[i].Series;
      return [];
    }
    var first = list[0] || {}, rows = ohlcRows(first);
    m = {rows: compare ? [] : rows, dates: rows.map(function (r) { return r[0]; }),
         type: compare ? 'none' : (cl.OHLCType ? 'ohlc' : (cl.OHLCArea ? 'area' : 'candle')),
         name: p0.Stock || first.Stock || '', period: String(first.Period || p0.Period || 'day'), compare: compare};
    if (compare) {
      for (k = 0; k < list.length; k++) {
        var r = ohlcRows(list[k]), base = r.length ? r[0][4] : 1, at = {};
        r.forEach(function (row) { at[row[0]] = (row[4] - base) / base * 100; });
        panels[0].items.push({label: (params[k] && params[k].Stock) || list[k].Stock || 'Series ' + (k + 1),
          color: PAL[k % PAL.length], offset: 0, series: m.dates.map(function (d) { return num(at[d]) ? at[d] : null; })});
      }
    } else {
      (first.ChartList || []).forEach(function (it, i) {
        var s = it.Series || [], name = it.Panel || 'OHLC';
        if (s === rows || !wanted(cl, name)) return;
        if (!s.length && isFinite(parseFloat(it.Label))) {
          panel(name).items.push({label: it.Label, guide: parseFloat(it.Label), color: PAL[(it.Color != null ? it.Color : i) % PAL.length], offset: 0, series: []});
          return;
        }
        var cols = Array.isArray(s[0]) ? s[0].length : 1;
        for (var c = 0; c < cols; c++) {
          panel(name).items.push({label: (it.Label || name) + (cols > 1 ? ' ' + (c + 1) : ''),
            color: PAL[((it.Color != null ? it.Color : i) + c) % PAL.length], offset: it.DateIndex || 0,
            bar: it.ChartType === 2 || /volume|value/i.test(name) || /hist|bar/i.test(it.Label || ''),
            series: cols > 1 ? s.map(function (row) { return row[c]; }) : s});
        }
      });
    }
    m.n = m.dates.length;
    panels.forEach(function (p) { p.items.forEach(function (it) { m.n = Math.max(m.n, it.offset + it.series.length); }); });
  }

  /* A panel other than the price panel is drawn when the request's ChartList names it
     (Volume: true, rsi: [14], NVDRLine: true ...). */
  function wanted(cl, name) {
    var n = name.toLowerCase().replace(/[^a-z0-9]/g, '');
    if (n === 'ohlc' || typeof cl !== 'object') return true;
    return Object.keys(cl).some(function (k) {
      var key = k.toLowerCase().replace(/[^a-z0-9]/g, '');
      return cl[k] !== false && (key.indexOf(n) === 0 || n.indexOf(key) === 0);
    });
  }

  /* Panel rectangles; hRatio[panel count] gives {top, height} fractions when handed in. */
  function layout() {
    var P = panels.length, ph = H - AXIS_H, hr = opt.hRatio && opt.hRatio[P], top = 0;
    panels.forEach(function (p, i) {
      var f = hr && hr.length === P ? hr[i] : {top: top, height: P === 1 ? 1 : (i === 0 ? (P === 2 ? 0.7 : 0.55) : (P === 2 ? 0.3 : 0.45 / (P - 1)))};
      p.y = f.top * ph; p.h = f.height * ph; top = f.top + f.height;
    });
  }

  function alertPanel() {
    var c = /clip-path-(\d+)/.exec(so.allowClipPath || '');
    return panels[Math.min(c ? +c[1] : 0, panels.length - 1)];
  }
  function start() { return view.end - view.len; }
  function barW() { return (W - AXIS_W - rightSpace) / view.len; }
  function xOf(i) { return (i - start() + 0.5) * barW(); }
  function iOf(x) { return x / barW() + start() - 0.5; }
  function isLog(p) { return opt.logScale && p === panels[0] && p.min > 0; }
  function yOf(p, v) {
    var f = isLog(p) ? (Math.log(v) - Math.log(p.min)) / (Math.log(p.max) - Math.log(p.min)) : (v - p.min) / (p.max - p.min);
    return p.y + 4 + (1 - f) * (p.h - 8);
  }
  function vOf(p, y) {
    var f = 1 - (y - p.y - 4) / (p.h - 8);
    var v = isLog(p) ? Math.exp(Math.log(p.min) + f * (Math.log(p.max) - Math.log(p.min))) : p.min + f * (p.max - p.min);
    if (so.nonNegative && v < 0) v = 0;
    return so.enableNumericSymbol && p === alertPanel() ? Math.round(v) : Math.round(v * 100) / 100;
  }

  /* The value range of each panel over the bars on screen, with the scale() steps applied. */
  function ranges() {
    var a = Math.max(0, Math.floor(start())), b = Math.min(m.n, Math.ceil(view.end)), ap = alertPanel();
    panels.forEach(function (p, pi) {
      var lo = Infinity, hi = -Infinity, i;
      function take(v) { if (num(v)) { lo = Math.min(lo, v); hi = Math.max(hi, v); } }
      if (pi === 0) for (i = a; i < Math.min(b, m.rows.length); i++) { take(m.rows[i][2]); take(m.rows[i][3]); take(m.rows[i][4]); }
      p.items.forEach(function (it) {
        take(it.guide);
        for (i = Math.max(a, it.offset); i < b; i++) take(it.series[i - it.offset]);
        if (it.bar) take(0);
      });
      if (p === ap && fitAlerts) { alerts.forEach(function (al) { take(al.v); }); take(so.current); }
      if (lo === Infinity) { lo = 0; hi = 1; }
      if (hi === lo) { hi += 1; lo -= 1; }
      var pad = (hi - lo) * 0.05, step = (hi - lo) * 0.05;
      p.max = hi + pad + (view.yTop[pi] || 0) * step;
      p.min = (lo >= 0 && p.items.some(function (it) { return it.bar; }) ? lo : lo - pad) - (view.yBot[pi] || 0) * step;
      if (so.nonNegative && p === ap && p.min < 0) p.min = 0;
    });
  }

  function fmt(v, p) {
    if (!num(v)) return '-';
    if (m.compare && p === panels[0]) return v.toFixed(2) + '%';
    var a = Math.abs(v);
    if (p && ((so.enableNumericSymbol && p === alertPanel()) || p.items.some(function (it) { return it.bar; })))
      return a >= 1e9 ? (v / 1e9).toFixed(2) + 'B' : a >= 1e6 ? (v / 1e6).toFixed(2) + 'M' : a >= 1e3 ? (v / 1e3).toFixed(2) + 'K' : String(Math.round(v));
    return v.toFixed(a < 1 ? 4 : 2);
  }
  function dateText(t, prev) {
    var d = new Date(t), two = function (n) { return (n < 10 ? '0' : '') + n; };
    if (/min|hour/i.test(m.period) && prev != null && new Date(prev).toDateString() === d.toDateString())
      return two(d.getHours()) + ':' + two(d.getMinutes());
    if (/min|hour/i.test(m.period)) return two(d.getDate()) + '/' + two(d.getMonth() + 1);
    return two(d.getDate()) + '/' + two(d.getMonth() + 1) + '/' + String(d.getFullYear()).slice(2);
  }
  function label(x, y, text, bg, fg, alpha, w) {
    ctx.globalAlpha = alpha == null ? 1 : alpha;
    ctx.fillStyle = bg; ctx.fillRect(x, y - 8, w || AXIS_W, 16);
    ctx.fillStyle = fg; ctx.fillText(text, x + 4, y + 4);
    ctx.globalAlpha = 1;
  }
  function line(x1, y1, x2, y2, color, dash) {
    ctx.strokeStyle = color; ctx.setLineDash(dash || []);
    ctx.beginPath(); ctx.moveTo(x1, y1); ctx.lineTo(x2, y2); ctx.stroke(); ctx.setLineDash([]);
  }

  function draw() {
    ctx.setTransform(window.devicePixelRatio || 1, 0, 0, window.devicePixelRatio || 1, 0, 0);
    ctx.clearRect(0, 0, W, H);
    if (opt.areaColor && opt.areaColor !== 'transparent') { ctx.fillStyle = opt.areaColor; ctx.fillRect(0, 0, W, H); }
    if (!m) return;
    ranges();
    ctx.font = '11px sans-serif'; ctx.lineWidth = 1;
    var pw = W - AXIS_W, bw = barW(), a = Math.max(0, Math.floor(start())), b = Math.min(m.n, Math.ceil(view.end)), i;
    panels.forEach(function (p, pi) {
      for (var g = 0; g <= 4; g++) {
        var gv = p.min + (p.max - p.min) * g / 4, gy = yOf(p, gv);
        line(0, gy, pw, gy, GRID);
        ctx.fillStyle = TEXT; ctx.fillText(fmt(gv, p), pw + 4, gy + 4);
      }
      line(0, p.y + p.h, W, p.y + p.h, GRID);
      ctx.save(); ctx.beginPath(); ctx.rect(0, p.y, pw, p.h); ctx.clip();
      if (pi === 0 && m.type !== 'none') drawPrice(p, a, b, bw);
      p.items.forEach(function (it) {
        if (num(it.guide)) { line(0, yOf(p, it.guide), pw, yOf(p, it.guide), it.color, [4, 4]); return; }
        ctx.strokeStyle = ctx.fillStyle = it.color; ctx.beginPath();
        var on = false;
        for (var j = Math.max(a, it.offset); j < b; j++) {
          var v = it.series[j - it.offset];
          if (!num(v)) { on = false; continue; }
          if (it.bar) { ctx.fillRect(xOf(j) - bw * 0.35, Math.min(yOf(p, v), yOf(p, 0)), Math.max(1, bw * 0.7), Math.abs(yOf(p, v) - yOf(p, 0))); continue; }
          if (on) ctx.lineTo(xOf(j), yOf(p, v)); else ctx.moveTo(xOf(j), yOf(p, v));
          on = true;
        }
        ctx.stroke();
      });
      if (pi === 0) drawDrawings(p);
      ctx.restore();
      legend(p, pi, b);
    });
    var step = Math.max(1, Math.ceil(90 / bw));
    ctx.fillStyle = TEXT;
    for (i = Math.ceil(a / step) * step; i < Math.min(b, m.dates.length); i += step) ctx.fillText(dateText(m.dates[i], m.dates[i - step]), Math.max(2, xOf(i) - 20), H - 5);
    drawAlerts();
  }

  function drawPrice(p, a, b, bw) {
    var rows = m.rows, i;
    if (m.type === 'area') {
      ctx.beginPath();
      for (i = a; i < Math.min(b, rows.length); i++) ctx[i === a ? 'moveTo' : 'lineTo'](xOf(i), yOf(p, rows[i][4]));
      ctx.strokeStyle = PAL[0]; ctx.stroke();
      ctx.lineTo(xOf(Math.min(b, rows.length) - 1), p.y + p.h); ctx.lineTo(xOf(a), p.y + p.h);
      ctx.fillStyle = 'rgba(47,126,216,.15)'; ctx.fill();
      return;
    }
    for (i = a; i < Math.min(b, rows.length); i++) {
      var r = rows[i], x = xOf(i), c = r[4] >= r[1] ? UP : DOWN;
      line(x, yOf(p, r[2]), x, yOf(p, r[3]), c);
      if (m.type === 'ohlc') { line(x - bw * 0.35, yOf(p, r[1]), x, yOf(p, r[1]), c); line(x, yOf(p, r[4]), x + bw * 0.35, yOf(p, r[4]), c); continue; }
      var top = yOf(p, Math.max(r[1], r[4]));
      ctx.fillStyle = c; ctx.fillRect(x - bw * 0.35, top, Math.max(1, bw * 0.7), Math.max(1, yOf(p, Math.min(r[1], r[4])) - top));
    }
  }

  /* Names and the last values on screen; tapping the first panel's legend opens the settings. */
  function legend(p, pi, b) {
    var x = 4, y = p.y + 12, last = Math.min(b, m.n) - 1;
    ctx.fillStyle = TEXT;
    if (pi === 0 && m.rows.length) {
      var r = m.rows[Math.min(last, m.rows.length - 1)];
      var t = m.name + ' ' + m.period + '  O ' + fmt(r[1]) + ' H ' + fmt(r[2]) + ' L ' + fmt(r[3]) + ' C ' + fmt(r[4]);
      ctx.fillText(t, x, y); x += ctx.measureText(t).width + 10;
    }
    p.items.forEach(function (it) {
      if (num(it.guide)) return;
      var t = it.label + ' ' + fmt(it.series[last - it.offset], p);
      ctx.fillStyle = it.color; ctx.fillText(t, x, y); x += ctx.measureText(t).width + 10;
    });
  }

  function drawDrawings(p) {
    drawings.concat(drag && drag.d ? [drag.d] : []).forEach(function (d) {
      var x1 = xOf(d.a.i), y1 = yOf(p, d.a.v), x2 = xOf(d.b.i), y2 = yOf(p, d.b.v);
      ctx.fillStyle = DRAW;
      if (d.kind === 'h') { line(0, y1, W, y1, DRAW); ctx.fillText(fmt(d.a.v), 4, y1 - 3); return; }
      if (d.kind === 'fibo') {
        d.levels.forEach(function (l) {
          var v = d.b.v + (d.a.v - d.b.v) * l / 100, y = yOf(p, v);
          line(Math.min(x1, x2), y, W, y, DRAW, [4, 3]); ctx.fillText(l + '% ' + fmt(v), Math.min(x1, x2) + 2, y - 3);
        });
        return;
      }
      line(x1, y1, x2, y2, DRAW);
      if (d.kind === 'channel') { var o = yOf(p, d.a.v - d.gap) - y1; line(x1, y1 + o, x2, y2 + o, DRAW, [4, 3]); }
      if (d.kind === 'measure') {
        var dv = d.b.v - d.a.v;
        ctx.fillText((dv >= 0 ? '+' : '') + fmt(dv) + ' (' + (d.a.v ? (dv / d.a.v * 100).toFixed(2) : '0') + '%) ' + Math.round(Math.abs(d.b.i - d.a.i)) + ' bars', x2 + 4, y2);
      }
    });
  }

  /* Alert lines with a value tag and a delete box; the current value has its own tag. */
  function drawAlerts() {
    var p = alertPanel(), pw = W - AXIS_W;
    if (!p) return;
    if (num(so.current)) {
      var cy = yOf(p, so.current);
      line(0, cy, pw, cy, so.bgCurrent || ALERT);
      label(pw, cy, fmt(so.current, p), so.bgCurrent || ALERT, so.colorCurrent || '#fff');
    }
    alerts.forEach(function (al) {
      var y = yOf(p, al.v);
      ctx.globalAlpha = al.op; line(0, y, pw, y, ALERT, [6, 4]); ctx.globalAlpha = 1;
      label(pw, y, fmt(al.v, p), ALERT, '#fff', al.op);
      if (/^alert-draw/.test(state)) label(pw - 18, y, '\u00d7', '#555', '#fff', al.op, 16);
    });
  }

  function point(e) { var r = cv.getBoundingClientRect(); return {x: e.clientX - r.left, y: e.clientY - r.top}; }
  function panelAt(y) { for (var i = 0; i < panels.length; i++) if (y >= panels[i].y && y < panels[i].y + panels[i].h) return panels[i]; return null; }

  cv.addEventListener('pointerdown', function (e) {
    if (!m) return;
    var pt = point(e), p = panelAt(pt.y), ap = alertPanel(), pw = W - AXIS_W;
    cv.setPointerCapture && cv.setPointerCapture(e.pointerId);
    if (/^alert-draw/.test(state) && p === ap) {
      for (var k = 0; k < alerts.length; k++) {
        var y = yOf(p, alerts[k].v);
        if (Math.abs(pt.y - y) < 10 && pt.x >= pw - 18 && pt.x < pw) { var v = alerts[k].v; alerts.splice(k, 1); draw(); call('onDelete', v, v); return; }
        if (Math.abs(pt.y - y) < 10) { drag = {kind: 'alert', al: alerts[k], old: alerts[k].v}; return; }
      }
      drag = {kind: 'new', x: pt.x, y: pt.y};
    } else if (/^(trendline|fibo|measure)$/.test(state) && p === panels[0]) {
      var at = {i: iOf(pt.x), v: vOf(p, pt.y)};
      if (state === 'trendline' && stateArg === 'h') { drawings.push({kind: 'h', a: at, b: at}); draw(); return; }
      drag = {kind: 'draw', d: {kind: state === 'trendline' ? (stateArg === '2' ? 'channel' : 'line') : state, a: at, b: at,
        levels: fibo.slice(), gap: (p.max - p.min) * 0.1}};
    } else if (/^(none|alert-move|alert-draw)$/.test(state)) {
      if (pt.y < 16 && typeof window.android !== 'undefined' && state === 'none') { bridge('getCurrentOptions', JSON.stringify(getOption())); return; }
      drag = {kind: 'pan', x: pt.x, end: view.end};
    }
  });
  cv.addEventListener('pointermove', function (e) {
    if (!drag) return;
    var pt = point(e);
    if (drag.kind === 'alert') drag.al.v = vOf(alertPanel(), pt.y);
    else if (drag.kind === 'draw') drag.d.b = {i: iOf(pt.x), v: vOf(panels[0], pt.y)};
    else if (drag.kind === 'pan') setEnd(drag.end - (pt.x - drag.x) / barW());
    else return;
    draw();
  });
  cv.addEventListener('pointerup', function (e) {
    var d = drag, pt = point(e), p = alertPanel();
    drag = null;
    if (!d) return;
    if (d.kind === 'new' && Math.abs(pt.y - d.y) < 8) {
      var v = vOf(p, pt.y);
      alerts.push({v: v, op: 1}); draw(); call('onCreate', v);
    } else if (d.kind === 'alert') {
      if (pt.y < p.y || pt.y > p.y + p.h) { alerts.splice(alerts.indexOf(d.al), 1); draw(); call('onDelete', d.old, d.al.v); }
      else if (d.al.v !== d.old) call('onUpdate', d.old, d.al.v);
    } else if (d.kind === 'draw') { drawings.push(d.d); draw(); }
  });

  function call(name) { if (typeof so[name] === 'function') so[name].apply(null, [].slice.call(arguments, 1)); }
  function setEnd(e) { view.end = Math.max(Math.min(view.len, m.n), Math.min(m.n + view.len / 2, e)); }
  function findAlert(v) { for (var i = 0; i < alerts.length; i++) if (Math.abs(alerts[i].v - v) < 1e-6) return alerts[i]; return null; }

  function resize() {
    var r = window.devicePixelRatio || 1;
    W = window.innerWidth; H = window.innerHeight;
    cv.width = W * r; cv.height = H * r; cv.style.width = W + 'px'; cv.style.height = H + 'px';
    if (m) { layout(); draw(); }
  }
  window.addEventListener('resize', resize);

  function getOption() {
    return {length: view.len, end: view.end - m.n, rightSpace: rightSpace, drawings: drawings};
  }

  var stateManager = {
    setState: function (s, arg) {
      state = s || 'none';
      if (arg && typeof arg === 'object') so = arg; else stateArg = arg == null ? '' : String(arg);
      if (state === 'fibo' && stateArg) stateManager.updateFiboOpt(stateArg);
      draw();
    },
    undo: function () { drawings.pop(); draw(); },
    removeAllLines: function () { drawings = []; draw(); },
    updateFiboOpt: function (s) {
      var l = String(s).split(',').map(parseFloat).filter(num);
      if (l.length) fibo = l;
      drawings.forEach(function (d) { if (d.kind === 'fibo') d.levels = fibo.slice(); });
      draw();
    }
  };

  window.$HSPROXY = {
    stateManager: stateManager,
    /* Draws a new chart from the options; alert lines start empty and the app adds them again. */
    init: function (o) {
      opt = o || {};
      alerts = [];
      if (opt.state) state = opt.state;
      if (opt.stateOpt) so = opt.stateOpt;
      buildModel();
      view.len = Math.max(5, Math.min(m.n || 5, (opt.xAxis && opt.xAxis.length) || m.n || 5));
      view.end = Math.max(view.len, m.n);
      view.yTop = []; view.yBot = [];
      resize();
      if (typeof opt.callback === 'function') setTimeout(opt.callback, 0);
    },
    createAlert: function (v) { if (num(v) && !findAlert(v)) alerts.push({v: v, op: 1}); draw(); },
    deleteAlert: function (v) { alerts = alerts.filter(function (a) { return Math.abs(a.v - v) >= 1e-6; }); draw(); },
    updateAlert: function (a, b) { var al = findAlert(a); if (al) al.v = b; draw(); },
    opacityAlert: function (v, op) { var al = findAlert(v); if (al) al.op = op; draw(); },
    fitAlertState: function (on) { fitAlerts = !!on; },
    toggleFitAlert: function (on) { fitAlerts = !!on; view.yTop = []; view.yBot = []; draw(); },
    /* Fits the view: all alert lines in range and the default window of bars. */
    fitAlert: function (on) {
      fitAlerts = !!on; view.yTop = []; view.yBot = []; rightSpace = 0;
      if (m) { view.len = Math.max(5, Math.min(m.n || 5, (opt.xAxis && opt.xAxis.length) || m.n)); view.end = Math.max(view.len, m.n); }
      draw();
    },
    addRightSpace: function (px) { rightSpace = Math.max(0, Math.min((W - AXIS_W) / 2, rightSpace + px)); draw(); },
    /* Moves one edge by n steps; n > 0 moves the edge outward. */
    scale: function (edge, n) {
      if (!m) return;
      var pi = Math.max(0, panels.indexOf(alertPanel())), step = Math.max(1, Math.round(view.len * 0.05));
      if (edge === 'top') view.yTop[pi] = (view.yTop[pi] || 0) + n;
      else if (edge === 'bottom') view.yBot[pi] = (view.yBot[pi] || 0) + n;
      else if (edge === 'left') view.len = Math.max(5, Math.min(view.end, view.len + n * step));
      else if (edge === 'right') { view.len = Math.max(5, view.len + n * step); setEnd(view.end + n * step); }
      draw();
    }
  };

  /* StockChart's entry: request params, reply, saved option, bars on screen, log scale,
     the scan's per-stock params, one-finger flag and broker. */
  window.loadChart = function (params, data, current, zoom, logScale, byClient, oneFinger, broker) {
    $HSPROXY.init({api: {params: params}, data: data, xAxis: {length: (current && current.length) || zoom},
      logScale: logScale, byClient: byClient, oneFinger: oneFinger, broker: broker});
    if (current) {
      if (num(current.end)) setEnd(m.n + current.end);
      rightSpace = current.rightSpace || 0;
      drawings = (current.drawings || drawings).slice();
      draw();
    }
    bridge('closeLoad2');
  };
  window.setState = stateManager.setState;
  /* Hands the current view and drawings to the app, which passes them back to loadChart. */
  window.getCurrentOption = function () { if (m) bridge('changeSettingChart', JSON.stringify(getOption())); };
  resize();
})();
