// Stand-in for the app's backend: gifts and credits (shop.gifts, common.userGiftbuy, payments.googlePlay.pay).
package stubserver;

class GiftsApi {

    GiftsApi(StubServer server) {
        State st = server.state;
    }
}
