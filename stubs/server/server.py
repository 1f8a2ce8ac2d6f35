# Replacement server standing in for the outside sites the app fetches (answers by Host header and path).
# Sites: the @site handlers below. Data: data/*.csv, data/*.txt, data/config.json. Cert/key: $ROB_SERVER_DIR (start.sh).
# SQLite files served from metro-data.example (the Java adapters query these names):
#   estaciones(id INTEGER, enlace TEXT, area TEXT, nombre TEXT, lon REAL, lat REAL, linea TEXT,
#              correspondencia TEXT, obras TEXT)   -- one row per (station, line); /metro/estaciones and /metro/estaciones1
#   paradas(id INTEGER, code TEXT, name TEXT, lat REAL, lon REAL, lineas TEXT)   -- /metro/paradas
#   android_metadata(locale TEXT) = 'es_ES' in both.
import csv, html, json, math, os, re, sqlite3, ssl, struct, sys, tempfile, threading, time, unicodedata, zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit, unquote
from zoneinfo import ZoneInfo

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, 'data')
STATE = os.environ.get('ROB_SERVER_DIR', '/tmp/rob-stub-server')
IP = os.environ.get('ROB_SERVER_IP', '127.0.0.1')  # another loopback address lets a second copy run beside
PORTS = {80: False, 443: True, 8443: True}  # port -> TLS


SITES = {}  # host -> handlers(path, query), each returning (status, content type, body) or None


def site(*hosts):  # registers a handler for these hosts; a host's handlers are tried in order
    def register(handler):
        for h in hosts:
            SITES.setdefault(h, []).append(handler)
        return handler
    return register


def table(name):
    with open(os.path.join(DATA, name), encoding='utf-8', newline='') as f:
        return list(csv.DictReader(l for l in f if not l.startswith('#')))


def words(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return [l.strip() for l in f if l.strip() and not l.startswith('#')]


def slug(s):
    s = unicodedata.normalize('NFKD', s).encode('ascii', 'ignore').decode().lower()
    return re.sub(r'[^a-z0-9]+', '-', s).strip('-')


def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body>%s</body></html>'
            % (html.escape(title), body)).encode('utf-8')


def ok(body, ctype='text/html; charset=utf-8'):
    return 200, ctype, body


def ok_json(obj):
    return ok(json.dumps(obj, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')


def label(line):  # "1" -> L1, "R" -> Ramal, "ML 1" -> ML1
    return 'Ramal' if line == 'R' else line.replace(' ', '') if line.startswith('ML') else 'L' + line


def sqlite_file(build):
    with tempfile.TemporaryDirectory() as d:
        path = os.path.join(d, 'db')
        con = sqlite3.connect(path)
        con.execute('CREATE TABLE android_metadata (locale TEXT)')
        con.execute("INSERT INTO android_metadata VALUES ('es_ES')")
        build(con)
        con.commit()
        con.close()
        with open(path, 'rb') as f:
            return f.read()


def build_estaciones(con):
    con.execute('CREATE TABLE estaciones (id INTEGER PRIMARY KEY, enlace TEXT, area TEXT, nombre TEXT,'
                ' lon REAL, lat REAL, linea TEXT, correspondencia TEXT, obras TEXT)')
    n = 0
    for s in table('metro_stations.csv'):
        lines = s['lines'].split('|')
        for ln in lines:
            other = [label(x) for x in lines if x != ln] + ([s['transfer']] if s['transfer'] else [])
            n += 1
            con.execute('INSERT INTO estaciones VALUES (?,?,?,?,?,?,?,?,?)',
                        (n, 'https://www.metromadrid.es/es/estacion/' + slug(s['name']), s['zone'], s['name'],
                         float(s['lon']), float(s['lat']), ln, ', '.join(other) or None, s['works'] or 'no'))


def build_paradas(con):
    con.execute('CREATE TABLE paradas (id INTEGER PRIMARY KEY, code TEXT, name TEXT, lat REAL, lon REAL, lineas TEXT)')
    for i, s in enumerate(table('emt_stops.csv'), 1):
        con.execute('INSERT INTO paradas VALUES (?,?,?,?,?,?)',
                    (i, s['code'], s['name'], float(s['lat']), float(s['lon']), s['lines'].replace('|', ', ')))


def png(w, h, rgb, bg=(255, 255, 255)):  # one solid diamond on a plain background
    rows = b''.join(b'\0' + b''.join(bytes(rgb if abs(x - w // 2) / w + abs(y - h // 2) / h < 0.4 else bg)
                                     for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


@site('metro-data.example')
def metro_data(path, query):
    if path in ('/metro/estaciones', '/metro/estaciones1'):
        return ok(sqlite_file(build_estaciones), 'application/octet-stream')
    if path == '/metro/paradas':
        return ok(sqlite_file(build_paradas), 'application/octet-stream')
    m = re.fullmatch(r'/metro/planos/([a-z0-9_-]+)\.pmz\.ametro', path)
    if m and m.group(1) in words('cities.txt'):
        return ok(png(96, 96, (227, 6, 19)), 'image/png')


@site('www.crtm.es')
def crtm(path, query):
    pages = {'/tu-transporte-publico/autobuses-emt/lineas.aspx': ('emt_lines.csv', 'ListadoEMT', 'EMT'),
             '/tu-transporte-publico/autobuses-interurbanos/lineas.aspx': ('interurban_lines.csv', 'ListadoAI',
                                                                          'Interurbanos')}
    if path in pages:
        data, listado, title = pages[path]
        opts = ''.join('<option value="%s">%s</option>' % (html.escape(r['code']), html.escape(r['name']))
                       for r in table(data))
        return ok(page('Líneas ' + title, '<form><label>Línea</label><select name="ctl00$cmbLineas" '
                       'id="ContentPlaceHolderDefault_BodyContent_%s_17_cmbLineas">%s</select></form>'
                       % (listado, opts)))


def bloques(lang):  # the line status blocks of the home page, one per line of metro_status.csv
    out = ''
    for r in table('metro_status.csv'):
        ln = r['line']
        icon = 'lramal' if ln == 'R' else 'l%s_ligero' % ln[-1] if ln.startswith('ML') else 'l' + ln
        light = {'green': 'sem_verde', 'partial': 'sem_naranja', 'alert': 'alerta.gif"><img src="/img/sem_rojo'}[r['state']]
        out += ('<div class="bloquet"><a href="/%s/la_red_al_dia/%s"><img src="/img/%s.gif"></a><img src="/img/%s.gif">'
                '%s: %s</div>' % (lang, slug(label(ln)), icon, light, label(ln), html.escape(r[lang] or 'OK')))
    return out


@site('www.metromadrid.es')
def metromadrid(path, query):
    stations = table('metro_stations.csv')
    if path == '/en/index.html':  # the English home page: the line status blocks
        return ok(page('Metro de Madrid', bloques('en')))
    if path == '/es/index.html':
        opts = ''.join('<option value="%s">%s</option>' % (s['code'], html.escape(s['name'])) for s in stations)
        return ok(page('Metro de Madrid', '<div id="contenido"><form><select id="estacion" name="origen">'
                       '<option value="seleccionar">Seleccionar estación</option>%s</select></form></div>' % opts + bloques('es')))
    m = re.fullmatch(r'/es/estacion/([a-z0-9-]+)', path)
    for s in stations if m else []:
        if slug(s['name']) == m.group(1):
            lines = ', '.join(label(x) for x in s['lines'].split('|'))
            return ok(page(s['name'], '<h1>%s</h1><p>Líneas: %s</p><p>Zona %s</p>'
                           % (html.escape(s['name']), html.escape(lines), s['zone'])))


@site('config.example', 'metro-config.example')
def metro_config(path, query):
    if path == '/metro/urlmetroJSON':
        with open(os.path.join(DATA, 'config.json'), 'rb') as f:
            return ok(f.read(), 'application/json')


@site('tarjetas.example')
def transport_cards(path, query):
    m = re.fullmatch(r'/v1/transport-cards/(\d{13})', path)
    card = next((c for c in table('ttp_cards.csv') if m and c['card'] == m.group(1)), None)
    if card:
        ticket = {'name': card['ticket'], 'charge': {k: card[c] or None for k, c in
                  (('purchaseDate', 'purchase'), ('firstUseDate', 'first_use'), ('lastUseDate', 'last_use'))}}
        if card['recharge']:
            ticket['recharge'] = {'purchaseDate': card['recharge']}
        body = {'isActive': card['active'] == 'true', 'cardCode': card['card'],
                'tickets': [ticket] if card['ticket'] else []}
        return ok_json(body)


@site('www.crtm.es')
def crtm_stations(path, query):  # station lists: metro (4_<id>) or light rail (10_<id>), id from the station code
    modes = {'/tu-transporte-publico/metro/estaciones.aspx': ('metro', '4', False),
             '/tu-transporte-publico/metro-ligero/estaciones.aspx': ('metro-ligero', '10', True)}
    if path in modes:
        mode, net, light = modes[path]
        links = ''.join('<li><a href="/tu-transporte-publico/%s/estaciones/%s_%d.aspx">%s</a></li>'
                        % (mode, net, int(s['code']), html.escape(s['name'])) for s in table('metro_stations.csv')
                        if any(x.startswith('ML') == light for x in s['lines'].split('|')))
        return ok(page('Estaciones ' + mode, '<ul>%s</ul>' % links))


@site('www.metromadrid.es')
def metromadrid_status(path, query):  # line status on the home page; press releases and their articles
    m = re.fullmatch(r'/(es|en)', path)
    if m:
        lines = ''
        for r in table('metro_status.csv'):
            alt = 'icono ' + ('ramal' if r['line'] == 'R' else r['line'].replace(' ', '').lower()
                              if r['line'].startswith('ML') else 'linea-' + r['line'])
            state = {'green': 'state state--green', 'partial': ' state--green state--alert ',
                     'alert': 'state state--red'}[r['state']]
            text = r[m.group(1)]
            lines += '<li><img src="/img/%s.svg" alt="%s">%s<span class="%s">%s</span></li>' % (
                slug(alt), alt, '<span title="%s"></span>' % html.escape(text) if text else '', state, label(r['line']))
        return ok(page('Metro de Madrid', '<section class="block network-status"><h2>Estado de la red</h2><ul>%s</ul>'
                       '</section>' % lines))
    news = [r for r in table('metro_news.csv') if r['lang'] == path.split('/')[1]]
    if re.fullmatch(r'/(es|en)/buscar', path) and 'type=2' in query.split('&'):
        items = ''.join('<div class="item"><time>%s</time><a href="/%s/nota-de-prensa/%s">%s</a></div>'
                        % (r['date'], r['lang'], r['slug'], html.escape(r['title'])) for r in news)
        return ok(page('Notas de prensa', '<div class="view view-grid-results-press-releases">%s</div>' % items))
    for r in news:
        if path == '/%s/nota-de-prensa/%s' % (r['lang'], r['slug']):
            return ok(page(r['title'], '<h1>%s</h1>%s' % (html.escape(r['title']), ''.join(
                '<p>%s</p>' % html.escape(t) for t in r['text'].split('|')))))


@site('twitter.com')
def twitter(path, query):
    if path == '/metro_madrid':
        return ok(page('Metro de Madrid (@metro_madrid)', ''.join(
            '<div class="tweet"><p class="js-tweet-text">%s</p></div>' % html.escape(t) for t in words('metro_tweets.txt'))))


@site('www.emtmadrid.es')
def emt_incidencias(path, query):
    base = '/Bloques-EMT/EMT-BUS/Incidencias'
    notices = table('emt_notices.csv')
    if path == '/EMTBUS/Incidencias':
        links = ''.join('<li><a href="%s/%s.aspx">%s</a></li>' % (base, r['slug'], html.escape(r['title'])) for r in notices)
        return ok(page('Incidencias', '<a href="%s.aspx?lang=es">ES</a> <a href="%s.aspx?lang=en">en</a>'
                       '<h2><a href="%s.aspx">Incidencias de Servicio</a></h2><ul>%s</ul>' % (base, base, base, links)))
    for r in notices:
        if path == '%s/%s.aspx' % (base, r['slug']):
            lines = ''.join('<h4>Línea %s</h4>' % l for l in r['lines'].split('|') if l)
            pdf = '<a href="/Documentos/Incidencias/%s.pdf">Para más información pulsa este enlace</a>' % r['slug']
            return ok(page(r['title'], '<h1>%s</h1>%s%s' % (html.escape(r['title']), lines, pdf if r['pdf'] == 'yes' else '')))


def notices(operator, lang=None):  # the rows of interurban_notices.csv of an operator (in a language)
    return [r for r in table('interurban_notices.csv') if r['operator'] == operator and lang in (None, r['lang'])]


@site('arrivamadrid.es')
def arriva(path, query):  # notices with root-relative links, in Spanish and English
    for list_path, lang in (('/noticias/avisos', 'es'), ('/en/news/alerts', 'en')):
        rows = notices('arriva', lang)
        if path == list_path:
            more = 'Leer más' if lang == 'es' else 'Read More'
            items = ''.join('<li><a href="%s/%s">%s</a> <a href="%s/%s">%s</a></li>' % (
                list_path, r['slug'], html.escape(r['title']), list_path, r['slug'], more) for r in rows)
            return ok(page('Avisos', '<nav><a href="/noticias/avisos">Avisos</a> <a href="/en/news/alerts">English</a>'
                           '</nav><ul>%s</ul>' % items))
        for r in rows:
            if path == '%s/%s' % (list_path, r['slug']):
                return ok(page(r['title'], '<h1>%s</h1>' % html.escape(r['title'])))


@site('madrid.interbus.es')
def interbus(path, query):  # notices with absolute links, each given twice (as the site links title and picture)
    detail = '/web/guest/detalle-contenido/-/'
    rows = notices('interbus')
    if path == '/avisos':
        link = '<a href="https://madrid.interbus.es%s%s">%s</a>'
        return ok(page('Avisos Interbus', ''.join('<div class="aviso">%s</div>' % (
            link % (detail, r['slug'], html.escape(r['title'])) * 2) for r in rows)))
    for r in rows:
        if path == detail + r['slug']:
            return ok(page(r['title'], '<div class="contenido_interiores">%s</div>' % html.escape(r['title'])))


def place(text):  # the place of data/places.csv that the text names (by name or street), longest name first
    t = slug(text or '')
    for p in sorted(table('places.csv'), key=lambda p: -len(p['name'])):
        if slug(p['name']) in t or slug(p['address'].split(',')[0]) in t:
            return p


def km(a, b):  # great-circle distance of two (lat, lon)
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 12742 * math.asin(math.sqrt(h))


def encode(points):  # encoded polyline format
    out, prev = [], (0, 0)
    for lat, lon in points:
        cur = (round(lat * 1e5), round(lon * 1e5))
        for v in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(v << 1) if v < 0 else v << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return ''.join(out)


def geo_answer(p):
    if not p:
        return ok_json({'status': 'ZERO_RESULTS', 'results': []})
    return ok_json({'status': 'OK', 'results': [{'formatted_address': p['address'], 'geometry': {
        'location': {'lat': float(p['lat']), 'lng': float(p['lon'])}}}]})


@site('maps.googleapis.com', 'maps.google.com')
def geocode(path, query):
    if path != '/maps/api/geocode/json':
        return None
    q = parse_qs(query)
    if 'address' in q:
        return geo_answer(place(q['address'][0]))
    lat, lon = map(float, q['latlng'][0].split(','))
    near = min(table('places.csv'), key=lambda p: km((lat, lon), (float(p['lat']), float(p['lon']))))
    return geo_answer(near if km((lat, lon), (float(near['lat']), float(near['lon']))) < 1 else None)


@site('maps.googleapis.com')
def directions(path, query):  # transit route: walk to the metro station nearest the origin, ride, walk on
    if path != '/maps/api/directions/json':
        return None
    q = parse_qs(query)
    ends = [place(q.get(k, [''])[0]) for k in ('origin', 'destination')]
    if None in ends:
        return ok_json({'status': 'ZERO_RESULTS', 'routes': []})
    ends = [(e['address'], (float(e['lat']), float(e['lon']))) for e in ends]
    stations = [(s, (float(s['lat']), float(s['lon']))) for s in table('metro_stations.csv')]
    (s1, p1), (s2, p2) = [min(stations, key=lambda s: km(s[1], e[1])) for e in ends]
    t = start = datetime.fromtimestamp(int(q.get('departure_time', [0])[0]) or time.time(), ZoneInfo('Europe/Madrid'))
    clock = lambda: {'text': t.strftime('%H:%M')}
    steps, total = [], 0

    def step(mode, text, a, b, dist, mins, **more):
        nonlocal t, total
        total += dist
        s = {'travel_mode': mode, 'html_instructions': text, 'polyline': {'points': encode([a, b])},
             'distance': {'text': '%d m' % (dist * 1000) if dist < 1 else ('%.1f km' % dist).replace('.', ',')},
             'duration': {'text': '%d min' % mins}}
        s.update(more)
        t += timedelta(minutes=mins)
        steps.append(s)
        return s

    def walk(a, b, name):
        d = km(a, b) * 1.3
        s = step('WALKING', 'Camina hasta <b>%s</b>' % html.escape(name), a, b, d, max(1, math.ceil(d * 12)))
        s['steps'] = [dict(s, html_instructions='Continúa hasta <b>%s</b>' % html.escape(name))]

    if s1 is s2:
        walk(ends[0][1], ends[1][1], ends[1][0])
    else:
        walk(ends[0][1], p1, s1['name'])
        common = [ln for ln in s1['lines'].split('|') if ln in s2['lines'].split('|')] or s1['lines'].split('|')
        d = km(p1, p2) * 1.2
        dep = clock()
        s = step('TRANSIT', 'Metro hacia <b>%s</b>' % html.escape(s2['name']), p1, p2, d, max(2, round(d * 2)))
        s['transit_details'] = {'departure_stop': {'name': s1['name']}, 'arrival_stop': {'name': s2['name']},
                                'departure_time': dep, 'arrival_time': clock(), 'num_stops': max(1, round(d / 0.9)),
                                'line': {'short_name': label(common[0]), 'name': 'Línea ' + common[0]}}
        walk(p2, ends[1][1], ends[1][0])
    leg = {'start_address': ends[0][0], 'end_address': ends[1][0], 'departure_time': {'text': start.strftime('%H:%M')},
           'arrival_time': clock(), 'duration': {'text': '%d min' % ((t - start).seconds // 60)},
           'distance': {'text': ('%.1f km' % total).replace('.', ',')}, 'steps': steps}
    return ok_json({'status': 'OK', 'routes': [{'legs': [leg]}]})


@site('es.wikipedia.org')
def emt_line_page(path, query):  # a line's stops, outbound then return table: stop codes in navy spans
    m = re.fullmatch(r'/wiki/Línea_(\w+)_\(EMT_Madrid\)', path)
    lines = {r['name'].split('-')[0]: r['name'] for r in table('emt_lines.csv')}
    if not m or m.group(1) not in lines:
        return None
    stops = [s for s in table('emt_stops.csv') if m.group(1) in s['lines'].split('|')]
    tab = lambda ss: ('<table class="wikitable center"><tr><th>Parada</th><th>Nombre</th></tr>%s</table>'
                      % ''.join('<tr><td><span style="background:#000080;color:#fff">%s</span></td><td>%s</td></tr>'
                                % (s['code'], html.escape(s['name'])) for s in ss))
    return ok(page('Línea %s (EMT Madrid)' % m.group(1), '<h1>%s</h1><h2>Ida</h2>%s<h2>Vuelta</h2>%s'
                   % (html.escape(lines[m.group(1)]), tab(stops), tab(stops[::-1]))))


def timetables():  # crtm.es's home page links the interurban lines' timetables
    return '<ul>%s</ul>' % ''.join('<li><a href="/datos_lineas/horarios/8%sH1.pdf">%s</a></li>' % (
        r['name'].split('-')[0], html.escape(r['name'])) for r in table('interurban_lines.csv'))


def arriva_news():  # arrivamadrid.es's home page links the Spanish notices
    return '<ul>%s</ul>' % ''.join('<li><a href="/noticias/avisos/%s">%s</a></li>' % (r['slug'], html.escape(r['title']))
                                   for r in notices('arriva', 'es'))


HELP = {p: (t, '<h1>%s</h1><p>Transporte Madrid</p>' % t) for p, t in (('/', 'Ayuda'), ('/privacy', 'Privacidad'))}
HOME = {'/': ('Inicio', '<h1>Inicio</h1>')}
PLAIN = {  # host -> {path: (title, body or the function giving it)}: the pages, mostly site roots, the app probes
    'troubleshooting.example': HELP, 'author-web.example': HELP,  # Main's menu probes them, then shows them
    'www.elmundo.es': {'/': ('El Mundo', '<h1>El Mundo</h1>')},  # MainMetro's probe: only the status matters
    'www.crtm.es': {'/': ('Consorcio Regional de Transportes de Madrid', timetables)},  # the forms' probe
    'arrivamadrid.es': {'/': ('Arriva Madrid', arriva_news)},  # the interurban form's probe
    'metro-planos.example': {'/': ('Planos', '<a href="/metro/planos/plano_interurbanos.pdf">plano_interurbanos.pdf'
                                             '</a>')},  # the network map's probe: the plans (the PDF goes to a viewer)
    'www.metromadrid.es': HOME, 'www.emtmadrid.es': HOME, 'www.citram.es': HOME,  # the widgets', on save or refresh
}


def plain(pages):  # one host's handler of its PLAIN pages
    def handler(path, query):
        if path in pages:
            title, body = pages[path]
            return ok(page(title, body() if callable(body) else body))
    return handler


for host, pages in PLAIN.items():
    site(host)(plain(pages))


@site('www.citram.es')
def citram_stop(path, query):  # live waiting times page of an EMT (6_) stop
    m = re.fullmatch(r'estacion=6_(\d+)', query)
    stop = next((s for s in table('emt_stops.csv') if m and s['code'] == m.group(1)), None)
    if path == '/horarios/infoM.aspx' and stop:
        return ok(page('Parada %s' % stop['code'], '<h1>%s</h1><p>Líneas: %s</p>'
                       % (html.escape(stop['name']), stop['lines'].replace('|', ', '))))


def arrivals(code, now):  # (seconds, metres, line, destination) of the next two buses of each line at the stop
    dest = {r['name'].split('-')[0]: r['name'].split('-')[-1] for r in table('emt_lines.csv')}
    stop = next((s for s in table('emt_stops.csv') if s['code'] == code), None)
    buses = []
    for ln in stop['lines'].split('|') if stop else []:
        first = (int(ln) * 97 + int(code) * 13 - int(now)) % 600  # every 10 min, offset by line and stop
        buses += [(t, t * 5, ln, dest.get(ln, 'Cocheras')) for t in (first, first + 600)]
    return sorted(buses)


@site('servicios.emtmadrid.es')
def emt_arrivals(path, query):
    if path == '/geo/servicegeo.asmx/getArriveStop':
        code = re.search(r'(?:^|&)idStop=(\d+)', query)
        items = ''.join('<Arrive><idStop>%s</idStop><idLine>%s</idLine><Destination>%s</Destination><DistanceBus>%d'
                        '</DistanceBus><TimeLeftBus>%d</TimeLeftBus></Arrive>' % (code.group(1), ln, html.escape(d), m, t)
                        for t, m, ln, d in arrivals(code.group(1) if code else '', time.time()))
        return ok(('<?xml version="1.0" encoding="utf-8"?><Arrives>%s</Arrives>' % items).encode('utf-8'),
                  'text/xml; charset=utf-8')


def metro_route(a, b):  # (stations, steps) by one line or with one change, from the lines in metro_stations.csv
    st = table('metro_stations.csv')
    name = {int(s['code']): s['name'] for s in st}
    on = lambda ln: [int(s['code']) for s in st if ln in s['lines'].split('|')]
    legs = lambda x, y: [(abs(on(ln).index(x) - on(ln).index(y)), ln) for ln in on_lines(x) if y in on(ln)]
    on_lines = lambda c: next(s['lines'].split('|') for s in st if int(s['code']) == c)
    if a not in name or b not in name or a == b:
        return None
    direct = sorted(legs(a, b))
    if direct:
        n, ln = direct[0]
        return n, ['Salida de %s: %s' % (name[a], label(ln)), 'Llegada a %s' % name[b]]
    via = sorted((n1 + n2, c, l1, l2) for c in name for n1, l1 in legs(a, c) for n2, l2 in legs(c, b) if c not in (a, b))
    if via:
        n, c, l1, l2 = via[0]
        return n, ['Salida de %s: %s' % (name[a], label(l1)), 'Cambio en %s a %s' % (name[c], label(l2)),
                   'Llegada a %s' % name[b]]


@site('ctmulti.metromadrid.es')
def ctmulti(path, query):  # the route page the metro route results show and read
    q = dict(p.split('=', 1) for p in query.split('&') if '=' in p)
    if path == '/ctmulti/accesytevisor/index.html' and 'origen' in q and 'destino' in q:
        r = metro_route(int(q['origen']), int(q['destino'])) if (q['origen'] + q['destino']).isdigit() else None
        if not r:
            return ok(page('Ruta', '<p>No se encontraron rutas</p>'))
        n, steps = r
        body = '<p>Tiempo Estimado: %d min</p><p>%d estaciones</p><h3>TRAMO EN METRO</h3>' % (2 * n + 3 * (len(steps) - 2), n)
        return ok(page('Ruta', body + ''.join('<p>%s</p>' % html.escape(s) for s in steps)))


class Handler(BaseHTTPRequestHandler):
    timeout = 60

    def answer(self):
        host = re.sub(r':\d*$', '', self.headers.get('Host', '')).lower()
        url = urlsplit(self.path)
        res = None
        try:
            for handler in SITES.get(host, []):
                res = res or handler(unquote(url.path), url.query)
        except Exception as e:
            self.log_error('handler error: %r', e)
            res = (500, 'text/plain', b'error\n')
        status, ctype, body = res or (404, 'text/plain', b'not found\n')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    do_GET = do_HEAD = do_POST = answer


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64
    ctx = None

    def finish_request(self, request, client_address):  # TLS handshake in the request thread
        if self.ctx:
            try:
                request.settimeout(30)
                request = self.ctx.wrap_socket(request, server_side=True)
            except (ssl.SSLError, OSError):
                return
        super().finish_request(request, client_address)


def main():
    if '--hosts' in sys.argv:
        print(' '.join(SITES))
        return
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(STATE, 'cert.pem'), os.path.join(STATE, 'key.pem'))
    servers = []
    for port, tls in PORTS.items():
        s = Server((IP, port), Handler)
        s.ctx = ctx if tls else None
        servers.append(s)
    with open(os.path.join(STATE, 'server.pid'), 'w') as f:
        f.write('%d\n' % os.getpid())
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    servers[0].serve_forever()


if __name__ == '__main__':
    main()
