// Stand-in for the app's backend: the main screen: translation categories and lists, friends, favourites and ignore lists, conversations and messages (translations.categories*, common.userFriend*, home.*).
package stubserver;

class MainApi {

    MainApi(StubServer server) {
        State st = server.state;
    }
}
