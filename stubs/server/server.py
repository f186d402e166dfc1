#!/usr/bin/env python3
"""Stand-in for the app's own server, which can't be had: answers the paths of app.api.AppApi on
this machine, computing each answer from the request and the data file beside it (read again on
every request, so a changed file is served at once), and the pictures (/img/NAME) and media files
(/media/PATH) that the data names.

usage: python3 stubs/server/server.py [port] [data.json]   (port 8765 = the app's base_url)
"""
import json
import os
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, 'data.json')
# the APK files of the data's app versions, served from the apk folder beside the data file
APK_PATH = '/app/v1/apk/'


def picture(name):
    """A 16 x 16 PNG of one colour, which follows the name, so that covers tell apart."""
    crc = zlib.crc32(name.encode('utf-8'))
    rgb = bytes(64 + (crc >> shift & 0x7f) for shift in (16, 8, 0))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress((b'\0' + rgb * 16) * 16)) + chunk(b'IEND', b''))


def media(path):
    """Bytes standing for the video file: its path, 1024 times over (a 20-byte path gives 20 KiB)."""
    return path.encode('utf-8') * 1024


class Missing(Exception):
    """The data has nothing for the request: answered with code 1 and the reason."""


def load():
    with open(DATA, encoding='utf-8') as f:
        return json.load(f)


def boot(data, q):
    return data['boot']


def find_album(data, album_id):
    for album in data['albums']:
        if album['albumId'] == album_id:
            return album
    raise Missing('no album ' + str(album_id))


def public(album, with_sources):
    """An album as the app sees it: play URLs stay with the player SDK's path (play)."""
    album = dict(album)
    if not with_sources:
        album.pop('sourceList', None)
        return album
    album['sourceList'] = [dict(source, episodes=[{k: v for k, v in e.items() if k != 'definitions'}
                                                  for e in source['episodes']])
                           for source in album['sourceList']]
    return album


def detail(data, q):
    return public(find_album(data, q.get('albumId')), True)


def recommend(data, q):
    """Other albums, those sharing the album's type or genre first, then by score; at most six."""
    album = find_album(data, q.get('albumId'))
    others = [a for a in data['albums'] if a['albumId'] != album['albumId']]
    others.sort(key=lambda a: (a['videoType'] != album['videoType'] and a.get('genre') != album.get('genre'),
                               -float(a.get('score') or 0)))
    return [public(a, False) for a in others[:6]]


def play(data, q):
    """The play URLs of an episode (ce = its playLink) of a source or album (cm = the source's
    playLink or the album's id), or of a short video (cm = its videoId, ce = its playLink), one per
    definition."""
    for clip in data['clips']:
        if (clip['videoId'], clip['playLink']) == (q.get('cm'), q.get('ce')):
            return {'definitions': clip['definitions']}
    for album in data['albums']:
        for source in album['sourceList']:
            if q.get('cm') not in (source['playLink'], album['albumId']):
                continue
            for episode in source['episodes']:
                if episode['playLink'] == q.get('ce') and episode.get('definitions'):
                    return {'definitions': episode['definitions']}
    raise Missing('no play url for %s %s' % (q.get('cm'), q.get('ce')))


def rank_label(data, q):
    return [{'id': rank['id'], 'name': rank['name']} for rank in data['ranks']]


def rank(data, q):
    """The albums of the rank with this id, in the rank's order."""
    for r in data['ranks']:
        if r['id'] == q.get('id'):
            return [public(find_album(data, album_id), False) for album_id in r['albums']]
    raise Missing('no rank ' + str(q.get('id')))


def search(data, q):
    """The albums whose names hold the keyword, one page of them (page from 1), with the total."""
    keyword = q.get('keyword', '')
    page, size = int(q.get('page', 1)), int(q.get('size', 10))
    found = [public(a, False) for a in data['albums'] if keyword in a['name']]
    return {'list': found[(page - 1) * size:page * size], 'page': page, 'pageSize': size, 'total': len(found)}


def one_page(items, q):
    """One page of the items (page from 1), with the total."""
    page, size = int(q.get('page', 1)), int(q.get('size', 10))
    return {'list': items[(page - 1) * size:page * size], 'page': page, 'pageSize': size, 'total': len(items)}


def author_of(data, author_id):
    for author in data['authors']:
        if author['authorId'] == author_id:
            return author
    raise Missing('no author ' + str(author_id))


def clip_public(data, clip):
    """A short video as the app sees it: with its author's name, avatar, introduction and collection
    (tag), and the album it is cut from; its play URLs stay with the play path."""
    author = author_of(data, clip['authorId'])
    answer = {k: v for k, v in clip.items() if k not in ('albumId', 'types', 'definitions')}
    answer.update(videoName=author['name'], authorIcon=author['icon'], authorIntro=author['intro'], tag=author['tag'])
    if clip.get('albumId'):
        answer['video'] = public(find_album(data, clip['albumId']), False)
    return answer


def short_video(data, q):
    """The short videos of a category (type; "-1" for all), paged."""
    kind = q.get('type', '-1')
    return one_page([clip_public(data, c) for c in data['clips'] if kind == '-1' or kind in c['types']], q)


def author_clips(data, author_id):
    author_of(data, author_id)
    return [c for c in data['clips'] if c['authorId'] == author_id]


def author_episodes(data, q):
    return one_page([clip_public(data, c) for c in author_clips(data, q.get('authorId'))], q)


def play_position(data, q):
    """The short video's place in its author's list, counted from 1."""
    for i, clip in enumerate(author_clips(data, q.get('authorId'))):
        if clip['playLink'] == q.get('playLink'):
            return i + 1
    raise Missing('no short video %s of %s' % (q.get('playLink'), q.get('authorId')))


def album_episodes(data, q):
    """The short videos of an author's collection (albumId = the author's tag), paged."""
    authors = [a['authorId'] for a in data['authors'] if a['tag'] == q.get('albumId')]
    if not authors:
        raise Missing('no collection ' + str(q.get('albumId')))
    return one_page([clip_public(data, c) for c in data['clips'] if c['authorId'] in authors], q)


def version_key(version):
    return [int(part) for part in version.split('.')]


def check_version(data, q):
    """The newest app version of the data, with the address of its APK when it is newer than the
    caller's version; None when the data has no versions."""
    versions = data.get('appVersions') or []
    if not versions:
        return None
    newest = max(versions, key=lambda v: version_key(v['version']))
    answer = {'newVersion': newest['version']}
    if version_key(newest['version']) > version_key(q.get('version') or '0'):
        answer['url'] = 'http://%s%s%s' % (q['host'], APK_PATH, newest['apk'])
    return answer


def in_region(data, area, region):
    """A region is a list of areas in the data; "其他" holds the areas no region lists."""
    regions = data.get('regions', {})
    if region in regions:
        return area in regions[region]
    if region == '其他':
        return all(area not in areas for areas in regions.values())
    return area == region


def screening(data, q):
    """The albums that match every chosen filter ("-1" = any): type (the videoType code), genre and
    region; newest first (sort screen_year) or best scored first (sort score); one page (from 1)."""
    page, size = int(q.get('page', 1)), int(q.get('size', 30))
    chosen = lambda key: q.get(key, '-1') != '-1'
    found = [a for a in data['albums']
             if (not chosen('type') or a['videoType'] == q['type'])
             and (not chosen('genre') or a.get('genre') == q['genre'])
             and (not chosen('region') or in_region(data, a.get('areaName'), q['region']))]
    field = 'score' if q.get('sort') == 'score' else 'screenYear'
    found.sort(key=lambda a: -float(a.get(field) or 0))
    rows = [public(a, False) for a in found[(page - 1) * size:page * size]]
    # a page with nothing on it comes without a list
    return {'list': rows or None, 'page': page, 'pageSize': size, 'total': len(found)}


def page_label(data, q):
    return [{'id': label['id'], 'code': label['code'], 'name': label['name']} for label in data['pageLabels']]


def page(data, q):
    """The drawers of the category page with this code, one page of them (page from 1), with the
    total. The category's albums (those of its video types, all when it names none), best score
    first, fill the drawers of pageDrawers in turn, each with as many as its count; a drawer left
    without albums comes empty."""
    for label in data['pageLabels']:
        if label['code'] == q.get('code'):
            break
    else:
        raise Missing('no page ' + str(q.get('code')))
    albums = [a for a in data['albums'] if not label['videoTypes'] or a['videoType'] in label['videoTypes']]
    albums.sort(key=lambda a: -float(a.get('score') or 0))
    drawers = []
    for drawer in data['pageDrawers']:
        taken, albums = albums[:drawer['count']], albums[drawer['count']:]
        drawers.append({'moduleType': drawer['moduleType'], 'name': drawer['name'], 'showType': drawer.get('showType'),
                        'showCount': str(len(taken)), 'list': [public(a, False) for a in taken]})
    number, size = int(q.get('page', 1)), int(q.get('size', 20))
    return {'list': drawers[(number - 1) * size:number * size], 'page': number, 'pageSize': size, 'total': len(drawers)}


ROUTES = {
    '/app/v1/boot': boot,
    '/app/v1/checkVersion': check_version,
    '/app/v1/detail': detail,
    '/app/v1/recommend': recommend,
    '/app/v1/play': play,
    '/app/v1/rankLabel': rank_label,
    '/app/v1/rank': rank,
    '/app/v1/search': search,
    '/app/v1/screening': screening,
    '/app/v1/pageLabel': page_label,
    '/app/v1/page': page,
    '/app/v1/shortVideo': short_video,
    '/app/v1/authorEpisodes': author_episodes,
    '/app/v1/playPosition': play_position,
    '/app/v1/albumEpisodes': album_episodes,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith(APK_PATH):
            self.send_apk(os.path.basename(url.path))
            return
        if url.path.startswith('/img/'):
            self.send_body(200, 'image/png', picture(os.path.basename(url.path)))
            return
        if url.path.startswith('/media/'):
            self.send_body(200, 'video/mp4', media(url.path))
            return
        route = ROUTES.get(url.path)
        if route is None:
            self.send_error(404)
            return
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        q['host'] = self.headers.get('Host')
        try:
            answer = {'code': 0, 'msg': 'ok', 'data': route(load(), q)}
        except Missing as e:
            answer = {'code': 1, 'msg': str(e), 'data': None}
        self.send_body(200, 'application/json; charset=utf-8', json.dumps(answer, ensure_ascii=False).encode('utf-8'))

    def send_body(self, code, content_type, body):
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_apk(self, name):
        """The file, or the bytes from the start of a Range header on (a resumed download)."""
        path = os.path.join(os.path.dirname(os.path.abspath(DATA)), 'apk', name)
        if not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, 'rb') as f:
            body = f.read()
        match = re.match(r'bytes=(\d+)-', self.headers.get('Range') or '')
        start = int(match.group(1)) if match else 0
        self.send_body(206 if start else 200, 'application/vnd.android.package-archive', body[start:])

    def log_message(self, fmt, *args):
        sys.stderr.write('stand-in server: ' + fmt % args + '\n')


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    print(f'stand-in server on http://127.0.0.1:{PORT}/ serving {DATA}', flush=True)
    server.serve_forever()
