#!/usr/bin/env python3
# Stand-in for the app's web API (https://203.0.113.10/<prefix>/en/passengerapp/<endpoint>) and for Google's
# Directions API (https://maps.googleapis.com/maps/api/directions/json), with the category icons and driver
# photos the API hands out. It runs as the HTTP proxy the test JVM is pointed at (pom.xml's surefire argLine):
# CONNECT 203.0.113.10:443 and maps.googleapis.com:443 are answered with TLS on a certificate made here (trusted
# through run/truststore.p12); plain-HTTP API requests and every other host are refused. Direct requests
# (plain paths) serve the images and the tests' control requests under /stub/. State lives in memory over
# data.json; one-time codes and new passwords (the SMS) are written to run/server.log.
# Start: python3 stubs/server/server.py [--port 8765]
import argparse, datetime, http.server, json, math, os, random, shutil, ssl, string, struct, subprocess
import sys, threading, urllib.parse, zlib

HERE = os.path.dirname(os.path.realpath(__file__))
RUN = os.path.join(HERE, 'run')
LOG, CERT, KEY, TRUST = (os.path.join(RUN, n) for n in ('server.log', 'cert.pem', 'key.pem', 'truststore.p12'))
TRUST_PASSWORD = 'stubserver'
API_HOST, MAPS_HOST = '203.0.113.10', 'maps.googleapis.com'
PORT = 8765
LOCK = threading.Lock()
S = {}  # the state: data.json's tables plus users, otps, bookings, favourites, logs (reset() rebuilds it)
TLS = None


def log(line):
    with open(LOG, 'a', encoding='utf-8') as f:
        f.write(datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S ') + line + '\n')


def reset():
    with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
        data = json.load(f)
    S.clear()
    S.update(data=data, drivers={d['id']: d for d in data['drivers']}, users={u['id']: u for u in data['users']},
             otps={}, bookings={}, favourites={}, logs=[], seq=1000)


def next_id():
    S['seq'] += 1
    return str(S['seq'])


def ok(message, **extra):
    return dict(status='success', message=message, **extra)


def fail(message, status='fail', **extra):
    return dict(status=status, message=message, **extra)


def num(v, default=0.0):
    try:
        return float(v)
    except (TypeError, ValueError):
        return default


def km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 6371.0088 * 2 * math.asin(math.sqrt(a))


def image_url(kind, name):
    return 'http://127.0.0.1:%d/images/%s/%s.png' % (PORT, kind, name)


def png(rgb, size=48):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    rows = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------- accounts

def sms(user, what, value):
    log('SMS mobile=%s %s=%s' % (user['mobile_number'], what, value))


def new_otp(user):
    code = '%06d' % random.randrange(1000000)
    S['otps'][user['id']] = code
    sms(user, 'otp', code)
    return code


def user_by_mobile(mobile):
    return next((u for u in S['users'].values() if mobile and u['mobile_number'] == mobile), None)


def user_data(u):
    return {k: u[k] for k in ('id', 'firstname', 'lastname', 'mobile_number', 'date_of_birth', 'country_id', 'email')}


def open_booking(user_id):
    return next((b for b in reversed(list(S['bookings'].values()))
                 if b['user_id'] == user_id and b['status'] in OPEN), None)


def login(f):
    u = user_by_mobile(f.get('mobile_no', '').strip())
    if not u or u['password'] != f.get('password'):
        return fail('Invalid mobile number or password')
    if not u['verified']:
        new_otp(u)
        return fail('Your mobile number is not verified yet: enter the code we sent you', status='pending')
    cats = S['data']['categories']
    vcd = [{k: c[k] for k in ('id', 'cost_type', 'ct_flat_min_dist_day', 'ct_flat_min_cost_day', 'ct_flat_min_dist_night',
                              'ct_flat_min_cost_night', 'cost_starting_from')} for c in cats]
    driver_info, b = {}, open_booking(u['id'])
    if b:
        d = S['drivers'].get(b['driver_id'], {})
        driver_info = {'job_id': b['id'], 'taxi_id': d.get('taxi_id', ''), 'driver_id': d.get('id', ''),
                       'driver_company_id': d.get('driver_company_id', ''), 'name': d.get('name', ''),
                       'mobile': d.get('mobile', ''), 'profie_photo': image_url('driver', d['id']) if d else ''}
    return ok('Login successful', data=user_data(u), site_setting=S['data']['site_setting'],
              vehicle_category_data=vcd[0], vehicle_category_dataV2=vcd,
              cost_matrix_flat={'day_flat_rate': cats[0]['day_flat_rate'], 'night_flat_rate': cats[0]['night_flat_rate']},
              cost_matrix_flatV2=[{'category_id': c['id'], 'day_flat_rate': c['day_flat_rate'],
                                   'night_flat_rate': c['night_flat_rate']} for c in cats],
              driver_info=driver_info)


def register(f):
    mobile = f.get('mobile_no', '').strip()
    if not (f.get('first_name') and f.get('last_name') and mobile and f.get('password')):
        return fail('Please fill in every field')
    if user_by_mobile(mobile):
        return fail('This mobile number is already registered')
    country = next((c for c in S['data']['countries'] if c['id'] == f.get('country_id')), None)
    if not country:
        return fail('Unknown country')
    u = {'id': next_id(), 'firstname': f['first_name'], 'lastname': f['last_name'], 'mobile_number': mobile,
         'password': f['password'], 'country_id': country['id'], 'country_code': country['country_mobile_code'],
         'date_of_birth': '', 'email': '', 'verified': False}
    S['users'][u['id']] = u
    new_otp(u)
    return ok('Registration successful: enter the verification code sent to your mobile', data=user_data(u))


def send_otp(f):  # send_otp (by user_id) and resend_otp (by mobile_no)
    u = S['users'].get(f.get('user_id', '')) or user_by_mobile(f.get('mobile_no', '').strip())
    if not u:
        return fail('User not found')
    new_otp(u)
    return ok('A new verification code was sent to your mobile', data={'user_id': u['id'], 'mobile_number': u['mobile_number']})


def verify_otp(f):  # otp_verification (by user_id) and otp_verification_with_mobile (by mobile_no)
    u = S['users'].get(f.get('user_id', '')) or user_by_mobile(f.get('mobile_no', '').strip())
    if not u:
        return fail('User not found')
    if not f.get('otp') or S['otps'].get(u['id']) != f['otp'].strip():
        return fail('Invalid verification code')
    del S['otps'][u['id']]
    u['verified'] = True
    return ok('Your mobile number is verified', data=user_data(u))


def forgot_password(f):
    u = user_by_mobile(f.get('mobile_no', '').strip())
    if not u:
        return fail('This mobile number is not registered')
    u['password'] = ''.join(random.choice(string.ascii_letters + string.digits) for _ in range(8))
    sms(u, 'password', u['password'])
    return ok('A new password was sent to your mobile')


def change_password(f):
    u = S['users'].get(f.get('user_id', ''))
    if not u:
        return fail('User not found')
    if u['password'] != f.get('old_password'):
        return fail('The old password is wrong')
    if len(f.get('new_password', '')) < 8:
        return fail('The new password must have at least 8 characters')
    u['password'] = f['new_password']
    return ok('Your password was changed')


def refresh_token(f):
    u = S['users'].get(f.get('user_id', ''))
    if not u:
        return fail('User not found')
    u['device_token'], u['device_type'] = f.get('device_token', ''), f.get('device_type', '')
    return ok('Token updated')


# ---------------------------------------------------------------- catalogue

def get_country_code(f):
    return ok('Country codes', data=[{k: c[k] for k in ('id', 'country_name', 'country_code_alpha2', 'country_mobile_code')}
                                     for c in S['data']['countries']])


def categories(f):
    return [c for c in S['data']['categories'] if not f.get('country_id') or c['country_id'] == f['country_id']]


def category_json(c):
    return {'id': c['id'], 'category': c['category'], 'category_icon': c['id'] + '.png',
            'category_icon_selected': c['id'] + '_selected.png', 'default_category_icon': image_url('category', c['id']),
            'selected_category_icon': image_url('category', c['id'] + '_selected')}


def cost_rows(c):
    return [{'id': r['id'], 'category_id': c['id'], 'type': c['cost_type'], 'day_flat_rate': c['day_flat_rate'],
             'night_flat_rate': c['night_flat_rate'], 'from_distance_value': r['from'], 'to_distance_value': r['to'],
             'day_cost': r['day_cost'], 'night_cost': r['night_cost']} for r in c['cost']]


def get_taxi_type(f):
    cats = categories(f)
    return ok('Taxi types', data=[category_json(c) for c in cats]) if cats else fail('No taxi type in this country')


def get_cuber_categories(f):
    cats = categories(f)
    if not cats:
        return fail('No taxi type in this country')
    return ok('Categories', data=[category_json(c) for c in cats], category_cost=[cost_rows(c) for c in cats])


def get_faq(f):
    return ok('FAQ', data=[q for q in S['data']['faq'] if q['status'] == '1'
                           and (not f.get('country_id') or q['country_id'] == f['country_id'])])


def get_premium_places(f):
    return ok('Premium places', data=S['data']['premium_places'])


def cancellation_reasons(f):
    return ok('Cancellation reasons', data=S['data']['cancellation_reasons'])


def broadcast_history(f):
    if f.get('passenger_ids') not in S['users']:
        return fail('User not found')
    return ok('Messages', messageslist=list(reversed(S['data']['broadcast_messages'])))


def customer_care(f):
    c = next((c for c in S['data']['countries'] if c['country_name'].lower() == f.get('country_name', '').strip().lower()), None)
    return ok('Customer care', customer_care_number=c['customer_care_number']) if c else \
        fail('Customer care is not available in this country')


def register_user_log(f):
    if f.get('user_id') not in S['users']:
        return fail('User not found')
    S['logs'].append({k: f.get(k, '') for k in ('user_id', 'user_action', 'date')})
    log('USER LOG user_id=%(user_id)s user_action=%(user_action)s date=%(date)s' % S['logs'][-1])
    return ok('Log saved')


# ---------------------------------------------------------------- drivers and bookings

OPEN = ('pending', 'onway', 'arrived', 'cant_find_location', 'onjob')


def free_drivers(lat, lng, category_id=''):
    found = [(km(lat, lng, d['latitude'], d['longitude']), d) for d in S['drivers'].values()
             if d['online'] and not d.get('job') and (not category_id or d['category_id'] == category_id)]
    return [d for dist, d in sorted(found, key=lambda x: x[0]) if dist <= S['data']['near_km']]


def nearest_drivers(f):
    lat, lng = num(f.get('latitude')), num(f.get('longitude'))
    return ok('Nearest taxis', taxi_location=[{'taxi_id': d['taxi_id'], 'driver_id': d['id'], 'latitude': str(d['latitude']),
                                               'longitude': str(d['longitude']), 'taxi_type': d['category_id']}
                                              for d in free_drivers(lat, lng)])


def parse_when(date, time):
    """The pickup date/time as the lists show them (yyyy-MM-dd, HH:mm:ss), from either form the app posts."""
    for fmt in ('%Y-%m-%d', '%a, %d %b %Y'):
        try:
            date = datetime.datetime.strptime(date.strip(), fmt).strftime('%Y-%m-%d')
            break
        except ValueError:
            pass
    for fmt in ('%H:%M:%S', '%I:%M %p'):
        try:
            time = datetime.datetime.strptime(time.strip(), fmt).strftime('%H:%M:%S')
            break
        except ValueError:
            pass
    return date, time


def is_day(time):
    st = S['data']['site_setting']
    return st['day_start_time'] <= time < st['day_end_time'] if len(time) == 8 else True


def fare(b):
    """Price of a ride: the category's cost row for the distance (day or night), from 25.1 km (as the app prices it)
    or past the rows km * flat rate."""
    c = next((c for c in S['data']['categories'] if c['id'] == b['category_id']), S['data']['categories'][0])
    day = is_day(b['pickup_time'])
    dist = round(b['distance'], 1)
    for r in c['cost']:
        if num(r['from']) <= dist <= num(r['to']) and dist < 25.1:
            return r['day_cost'] if day else r['night_cost']
    return '%.2f' % (dist * num(c['day_flat_rate'] if day else c['night_flat_rate']))


def booking(f):
    u = S['users'].get(f.get('user_id', ''))
    if not u:
        return fail('User not found')
    b = open_booking(u['id'])
    if b:
        return fail('You already have a booking in progress', status='already_book', booking_id=b['id'])
    try:
        plat, plng, dlat, dlng = (float(f[k]) for k in ('pickup_lat', 'pickup_long', 'drop_lat', 'drop_long'))
    except (KeyError, ValueError):
        return fail('Pickup and drop-off points are required')
    cat = f.get('vehicle_category_id', '')
    if not free_drivers(plat, plng, cat):
        return fail('No taxi is available near your pickup point right now', status='taxi_fail')
    date, time = parse_when(f.get('pickup_date', ''), f.get('pickup_time', ''))
    b = {'id': next_id(), 'user_id': u['id'], 'booking_type': f.get('booking_type', 'instance'), 'status': 'pending',
         'pickup_lat': plat, 'pickup_long': plng, 'drop_lat': dlat, 'drop_long': dlng, 'pickup_date': date, 'pickup_time': time,
         'pickup_point': f.get('pickup_point', ''), 'drop_point': f.get('drop_point', ''),
         'full_dropoff_address': f.get('full_dropoff_address', '') or f.get('drop_point', ''),
         'city': f.get('city', ''), 'state': f.get('state', ''), 'country': f.get('country', ''), 'category_id': cat,
         'remark': f.get('remark', ''), 'is_premium': f.get('is_premium', '0'), 'route': f.get('request_route', ''),
         'distance': num(f.get('distance'), km(plat, plng, dlat, dlng) * S['data']['directions']['road_factor']),
         'driver_id': '', 'cancel_by': '', 'cancellation_id': '', 'rating': '', 'feedback': ''}
    b['cost'] = f.get('cost_of_journey') or fare(b)
    S['bookings'][b['id']] = b
    return ok('Your booking request was sent to the drivers', booking_id=b['id'])


def driver_info(d):
    return {'id': d['id'], 'name': d['name'], 'mobile': d['mobile'], 'profie_photo': image_url('driver', d['id']),
            'latitude': str(d['latitude']), 'longitude': str(d['longitude']), 'model': d['model'],
            'number_plate': d['number_plate'], 'driver_rating': '%.1f' % d['rating'], 'taxi_id': d['taxi_id'],
            'driver_company_id': d['driver_company_id']}


MESSAGES = {'pending': 'Looking for a driver', 'onway': 'Your driver is on the way', 'arrived': 'Your driver has arrived',
            'cant_find_location': 'Your driver cannot find your pickup point', 'onjob': 'Your ride has started',
            'finished': 'Your ride is finished', 'taxi_cancelled': 'Your booking was cancelled',
            'fail': 'No driver accepted your booking'}


def get_driver(f):
    b = S['bookings'].get(f.get('job_id', ''))
    if not b or b['user_id'] != f.get('user_id'):
        return fail('Booking not found', service='fail')
    d = S['drivers'].get(b['driver_id'])
    return ok(MESSAGES[b['status']], service=b['status'], booking_id=b['id'], **({'driver_info': driver_info(d)} if d else {}))


def release(b):
    d = S['drivers'].get(b['driver_id'])
    if d and d.get('job') == b['id']:
        d['job'] = None


def cancel_booking(f):
    b = S['bookings'].get(f.get('job_id', ''))
    if not b or b['user_id'] != f.get('user_id'):
        return fail('Booking not found')
    if b['status'] not in ('pending', 'onway', 'arrived', 'cant_find_location'):
        return fail('This booking can no longer be cancelled')
    if f.get('cancellation_id') not in [r['id'] for r in S['data']['cancellation_reasons']]:
        return fail('Please choose a cancellation reason')
    b.update(status='taxi_cancelled', cancel_by='Passenger', cancellation_id=f['cancellation_id'])
    release(b)
    return ok('Your booking was cancelled')


def trips(user_id, statuses):
    return [b for b in reversed(list(S['bookings'].values())) if b['user_id'] == user_id and b['status'] in statuses]


def place(b):
    return {'job_id': b['id'], 'source_address': b['pickup_point'], 'destination_address': b['drop_point'],
            'source_latitude': str(b['pickup_lat']), 'source_longitude': str(b['pickup_long']),
            'destination_latitude': str(b['drop_lat']), 'destination_longitude': str(b['drop_long']),
            'pickup_date': b['pickup_date'], 'pickup_time': b['pickup_time']}


def booked_list(f):
    shown = {'pending': 'pending', 'onway': 'confirm', 'arrived': 'confirm', 'cant_find_location': 'confirm', 'onjob': 'pob'}
    return ok('Booked taxis', my_booking=[dict(place(b), status=shown[b['status']]) for b in trips(f.get('user_id'), OPEN)])


def my_trip(f):
    out = []
    for b in trips(f.get('user_id'), ('finished',)):
        d = S['drivers'][b['driver_id']]
        out.append(dict(place(b), id=b['id'], driver_id=d['id'], driver_name=d['name'], driver_image=image_url('driver', d['id']),
                        is_feedback_given='1' if b['rating'] else '0'))
    return ok('Completed trips', data=out)


def past_trips(f):
    out = []
    for b in trips(f.get('user_id'), ('finished',)):
        d = S['drivers'][b['driver_id']]
        out.append(dict(place(b), id=b['id'], driver_name=d['name'], car_model=d['model'], car_number_plate=d['number_plate'],
                        ride_rating=b['rating'], ride_price=b['cost']))
    return ok('Past trips', data_past_trip=out)


def last_trips(f):
    return ok('Last trips', data=[{'user_id': b['user_id'], 'job_id': b['id'], 'drop_point': b['drop_point'],
                                   'full_dropoff_address': b['full_dropoff_address'], 'drop_latitude': str(b['drop_lat']),
                                   'drop_longitude': str(b['drop_long']), 'is_premium': b['is_premium']}
                                  for b in trips(f.get('user_id'), ('finished',))])


def cancelled_list(f):
    return ok('Cancelled trips', cancel_taxi_list=[dict(place(b), status='cancelled', cancel_by=b['cancel_by'])
                                                   for b in trips(f.get('user_id'), ('taxi_cancelled',))])


def give_feedback(f):
    b = S['bookings'].get(f.get('job_id', ''))
    if not b or b['user_id'] != f.get('user_id') or b['status'] != 'finished':
        return fail('Only finished trips can be rated')
    if b['rating']:
        return fail('You already rated this trip')
    rating = min(max(num(f.get('rating'), 0), 1), 5)
    d = S['drivers'][b['driver_id']]
    d['rating'] = (d['rating'] * d['rating_count'] + rating) / (d['rating_count'] + 1)
    d['rating_count'] += 1
    b['rating'], b['feedback'] = '%g' % rating, f.get('feedback', '')
    return ok('Thank you for your feedback')


def get_all_count(f):
    mine = [b for b in S['bookings'].values() if b['user_id'] == f.get('user_id')]
    return ok('Counts', data={'drivers': str(sum(1 for d in S['drivers'].values() if d['online'])), 'trips': str(len(mine)),
                              'process_trips': str(sum(1 for b in mine if b['status'] in OPEN)),
                              'completed_trips': str(sum(1 for b in mine if b['status'] == 'finished'))})


# ---------------------------------------------------------------- favourites

def add_favourite(f):
    if f.get('user_id') not in S['users']:
        return fail('User not found')
    fav = {'id': next_id(), 'user_id': f['user_id'], 'latitude': f.get('latitude', ''), 'longitude': f.get('longitude', ''),
           'address': f.get('address', ''), 'title': f.get('title', '')}
    S['favourites'][fav['id']] = fav
    return ok('Added to your favourites', favourite_id=fav['id'])


def my_favourite(f):
    return ok('Favourites', data=[v for v in S['favourites'].values() if v['user_id'] == f.get('user_id')])


def remove_favourite(f):
    fav = S['favourites'].get(f.get('favourite_id', ''))
    if not fav or fav['user_id'] != f.get('user_id'):
        return fail('Favourite not found')
    del S['favourites'][fav['id']]
    return ok('Removed from your favourites')


API = {'loginV2': login, 'register': register, 'send_otp': send_otp, 'resend_otp': send_otp,
       'otp_verification': verify_otp, 'otp_verification_with_mobile': verify_otp, 'forgot_password': forgot_password,
       'change_password': change_password, 'refreshtokenFCM': refresh_token, 'get_country_code': get_country_code,
       'get_taxi_type': get_taxi_type, 'get_cuber_categories': get_cuber_categories,
       'get_faq': get_faq, 'get_premium_places': get_premium_places, 'booking_cancellation_reason': cancellation_reasons,
       'getBroadcastMessageHistory': broadcast_history, 'get_customer_care_number': customer_care,
       'register_user_log': register_user_log, 'get_nearest_driverV2': nearest_drivers,
       'booking': booking, 'bookingV2': booking, 'get_driver': get_driver, 'request_for_cancel_booking': cancel_booking,
       'booked_taxi_list': booked_list, 'my_trip': my_trip, 'my_past_trips': past_trips, 'my_tasttrip': last_trips,
       'cancelled_taxi_list': cancelled_list, 'give_feedback': give_feedback, 'get_all_count': get_all_count,
       'add_favourite': add_favourite, 'my_favourite': my_favourite, 'remove_favourite': remove_favourite}


# ---------------------------------------------------------------- the driver's side (control request)

MOVES = {'accept': (('pending',), 'onway'), 'cant_find_location': (('onway',), 'cant_find_location'),
         'arrived': (('onway', 'cant_find_location'), 'arrived'), 'onjob': (('arrived',), 'onjob'),
         'finish': (('onjob',), 'finished'), 'cancel': (('pending', 'onway', 'arrived', 'cant_find_location'), 'taxi_cancelled'),
         'reject': (('pending',), 'fail')}


def driver_action(f):
    """Moves a booking along as the driver's app would: accept (nearest free driver of the category, or driver_id),
    cant_find_location, arrived, onjob, finish, cancel (by the driver), reject (no driver takes it)."""
    b, move = S['bookings'].get(f.get('booking_id', '')), MOVES.get(f.get('action', ''))
    if not b or not move:
        return None, 'unknown booking or action (actions: %s)' % ', '.join(MOVES)
    if b['status'] not in move[0]:
        return None, 'booking %s is %s: %s needs %s' % (b['id'], b['status'], f['action'], ' or '.join(move[0]))
    if f['action'] == 'accept':
        d = S['drivers'].get(f.get('driver_id', ''))
        d = d if d and not d.get('job') else next(iter(free_drivers(b['pickup_lat'], b['pickup_long'], b['category_id'])), None)
        if not d:
            return None, 'no free driver near the pickup point'
        d['job'], b['driver_id'] = b['id'], d['id']
    d = S['drivers'].get(b['driver_id'])
    b['status'] = move[1]
    if d and f['action'] in ('arrived', 'onjob'):
        d['latitude'], d['longitude'] = b['pickup_lat'], b['pickup_long']
    if d and f['action'] == 'finish':
        d['latitude'], d['longitude'] = b['drop_lat'], b['drop_long']
    if d and f.get('latitude') and f.get('longitude'):
        d['latitude'], d['longitude'] = num(f['latitude']), num(f['longitude'])
    if f['action'] == 'cancel':
        b['cancel_by'] = 'Driver'
    if b['status'] in ('finished', 'taxi_cancelled', 'fail'):
        release(b)
    return {'status': 'success', 'booking_id': b['id'], 'service': b['status'], 'driver_id': b['driver_id']}, None


# ---------------------------------------------------------------- directions (Google's response format)

def polyline(points):
    out, prev = [], (0, 0)
    for lat, lng in points:
        cur = (int(math.floor(lat * 1e5 + 0.5)), int(math.floor(lng * 1e5 + 0.5)))
        for v in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(v << 1) if v < 0 else v << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return ''.join(out)


def distance_text(m):
    return '%d m' % m if m < 1000 else ('%.1f km' % (m / 1000.0) if m < 100000 else '%d km' % round(m / 1000.0))


def duration_text(s):
    mins = max(1, int(round(s / 60.0)))
    h, m = divmod(mins, 60)
    hours = '%d hour%s' % (h, '' if h == 1 else 's') if h else ''
    return (hours + ' ' if h and m else hours) + ('%d min%s' % (m, '' if m == 1 else 's') if m or not h else '')


def directions(q):
    try:
        o, d = ([float(x) for x in q[k][0].split(',')] for k in ('origin', 'destination'))
    except (KeyError, ValueError):
        return {'routes': [], 'status': 'INVALID_REQUEST', 'error_message': 'origin and destination must be "lat,lng"'}
    cfg = S['data']['directions']
    n = cfg['steps']
    pts = [(o[0] + (d[0] - o[0]) * i / n, o[1] + (d[1] - o[1]) * i / n) for i in range(n + 1)]

    def span(a, b):
        metres = km(a[0], a[1], b[0], b[1]) * 1000 * cfg['road_factor']
        secs = metres / (cfg['speed_kmh'] / 3.6)
        return {'distance': {'text': distance_text(metres), 'value': int(round(metres))},
                'duration': {'text': duration_text(secs), 'value': int(round(secs))}}

    steps = [dict(span(pts[i], pts[i + 1]), polyline={'points': polyline(pts[i:i + 2])}) for i in range(n)]
    return {'routes': [{'legs': [dict(span(pts[0], pts[-1]), steps=steps)]}], 'status': 'OK'}


# ---------------------------------------------------------------- HTTP

def form(body, query):
    f = {k: v[0] for k, v in query.items()}
    text = body.decode('utf-8', 'replace')
    f.update({k: v[0] for k, v in urllib.parse.parse_qs(text, keep_blank_values=True).items()})
    return f


class Handler(http.server.BaseHTTPRequestHandler):
    tunnel = None

    def log_message(self, fmt, *args):
        pass

    def reply(self, code, body, ctype='application/json; charset=utf-8'):
        data = body if isinstance(body, bytes) else json.dumps(body).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_CONNECT(self):
        host = self.path.split(':')[0]
        if host not in (API_HOST, MAPS_HOST):
            log('REFUSED CONNECT ' + self.path)
            return self.reply(502, {'error': 'the stub server answers only https://%s and https://%s' % (API_HOST, MAPS_HOST)})
        self.wfile.write(b'HTTP/1.1 200 Connection established\r\n\r\n')
        self.wfile.flush()
        try:
            conn = TLS.wrap_socket(self.connection, server_side=True)
        except (ssl.SSLError, OSError) as e:
            log('TLS handshake failed: %s' % e)
            self.close_connection = True
            return
        self.connection, self.rfile, self.wfile = conn, conn.makefile('rb'), conn.makefile('wb')
        self.tunnel, self.close_connection = host, False

    def finish(self):
        super().finish()
        if self.tunnel:
            self.connection.close()

    def do_GET(self):
        self.do_POST()

    def do_POST(self):
        try:
            self.route()
        except Exception as e:  # a malformed request: answer it rather than drop the connection
            log('ERROR %s %s: %r' % (self.command, self.path, e))
            self.reply(500, {'status': 'fail', 'message': 'Server error'})

    def route(self):
        url = urllib.parse.urlsplit(self.path)
        host, path, query = self.tunnel or url.hostname, url.path, urllib.parse.parse_qs(url.query)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if host not in (None, API_HOST, MAPS_HOST) or (host == API_HOST and not self.tunnel):
            log('REFUSED %s %s' % (self.command, self.path))
            return self.reply(502, {'error': 'the stub server answers only https://%s and https://%s' % (API_HOST, MAPS_HOST)})
        if path.startswith('/maps/api/directions/'):
            with LOCK:
                return self.reply(200, directions(query))
        if path.startswith('/images/') and path.endswith('.png'):
            kind, name = path[len('/images/'):-len('.png')].partition('/')[::2]
            with LOCK:
                if kind == 'category':
                    c = next((c for c in S['data']['categories'] if c['id'] == name.replace('_selected', '')), None)
                    rgb = c and (c['selected_color'] if name.endswith('_selected') else c['color'])
                else:
                    rgb = kind == 'driver' and S['drivers'].get(name, {}).get('color')
            return self.reply(200, png(rgb), 'image/png') if rgb else self.reply(404, {'error': 'no such image'})
        f = form(body, query)
        if path.startswith('/stub/') and host is None:
            with LOCK:
                if path == '/stub/ping':
                    return self.reply(200, {'status': 'success', 'dir': HERE})
                if path == '/stub/reset':
                    reset()
                    log('RESET')
                    return self.reply(200, {'status': 'success', 'dir': HERE})
                if path == '/stub/driver':
                    res, err = driver_action(f)
                    log('DRIVER %s %s -> %s' % (f.get('booking_id'), f.get('action'), err or res['service']))
                    return self.reply(200, res) if res else self.reply(409, {'status': 'fail', 'message': err})
        if '/passengerapp/' in path and path.rsplit('/', 1)[1] in API:
            name = path.rsplit('/', 1)[1]
            with LOCK:
                res = API[name](f)
            log('API %s -> %s' % (name, res['status']))
            return self.reply(200, res)
        log('NOT FOUND %s %s' % (self.command, self.path))
        self.reply(404, {'status': 'fail', 'message': 'Unknown endpoint'})


def make_certificate():
    """Key, self-signed certificate for 203.0.113.10 and maps.googleapis.com and the JVM's trust store holding it (made once, kept in run/)."""
    if all(os.path.exists(p) for p in (CERT, KEY, TRUST)):
        return
    for p in (CERT, KEY, TRUST):
        if os.path.exists(p):
            os.remove(p)
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-keyout', KEY, '-out', CERT, '-days', '3650',
                    '-subj', '/CN=' + MAPS_HOST, '-addext', 'subjectAltName=DNS:%s,IP:%s' % (MAPS_HOST, API_HOST)], check=True, capture_output=True)
    keytool = shutil.which('keytool') or os.path.join(os.environ.get('JAVA_HOME', ''), 'bin', 'keytool')
    subprocess.run([keytool, '-importcert', '-noprompt', '-alias', MAPS_HOST, '-file', CERT, '-keystore', TRUST,
                    '-storetype', 'PKCS12', '-storepass', TRUST_PASSWORD], check=True, capture_output=True)


def main():
    global PORT, TLS
    ap = argparse.ArgumentParser(description='Stand-in for the app\'s web API and Google\'s directions service')
    ap.add_argument('--port', type=int, default=int(os.environ.get('STUB_SERVER_PORT', PORT)))
    PORT = ap.parse_args().port
    try:
        server = http.server.ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    except OSError as e:
        sys.exit('stub server: cannot listen on 127.0.0.1:%d (%s); is it already running?' % (PORT, e))
    server.daemon_threads = True
    os.makedirs(RUN, exist_ok=True)
    open(LOG, 'w').close()
    make_certificate()
    TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    TLS.load_cert_chain(CERT, KEY)
    reset()
    log('READY 127.0.0.1:%d' % PORT)
    print('stub server on 127.0.0.1:%d (log: %s, trust store: %s)' % (PORT, LOG, TRUST), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
