/* Research topics of news_landing/index*.html. Tapping a topic calls the app's bridge
   android.feedLandingPageClick({"key", "index"}); index is the topic's place in the list, which
   the app uses to take the title from its topic array (scbs_landingpage_topic[_eng]). */
[].forEach.call(document.querySelectorAll('[data-key]'), function (el, index) {
  el.onclick = function () {
    if (window.android) android.feedLandingPageClick(JSON.stringify({key: el.getAttribute('data-key'), index: index}));
  };
});
