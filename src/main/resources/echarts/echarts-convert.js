/*
 * Renders an ECharts pie chart to a PNG under PhantomJS:
 *   phantomjs echarts-convert.js <base64 of the ImageRenderParams JSON: option, width, height, outfile>
 * It loads echarts.min.js from this folder into a blank page, draws the option and saves the page.
 */
var system = require('system');
var page = require('webpage').create();
var params = JSON.parse(decodeURIComponent(escape(atob(system.args[1]))));

page.viewportSize = {width: params.width, height: params.height};
page.content = '<html><body style="margin:0;background:#fff"><div id="chart" style="width:' + params.width
    + 'px;height:' + params.height + 'px"></div></body></html>';
page.injectJs('echarts.min.js');
page.evaluate(function (option) {
    var chart = echarts.init(document.getElementById('chart'));
    option.animation = false;
    chart.setOption(option);
}, params.option);
page.render(params.outfile);
phantom.exit(0);
