// Placeholder script of the reward page (jsUrl of initRewardWebView; the SDK fills the asset
// fox_web_reward.html with it): shows the prize and offers a download and a close button.
document.addEventListener('WebViewJavascriptBridgeReady', function (e) {
    var app = document.getElementById('app');
    app.style.cssText = 'background:#ff8f00;color:#fff;font:18px sans-serif;text-align:center;padding-top:40px';
    app.innerHTML = '<h2>Reward: ' + window.tuiaModalData.prize + '</h2>';
    [['Download', 'jumpToLand', {data: {jumpUrl: window.tuiaModalData.apkLink}}],
     ['Close', 'rewardClose', {}]].forEach(function (c) {
        var b = document.createElement('button');
        b.textContent = c[0];
        b.onclick = function () { e.bridge.callHandler(c[1], c[2]); };
        app.appendChild(b);
    });
});
