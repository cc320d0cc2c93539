// Stand-in for the app's backend: watching and broadcasting translations and their chats (translations.instances.*, translations.translation*, externalchat.instances.*, common.userProfileComplaint).
package stubserver;

class TranslationApi {

    TranslationApi(StubServer server) {
        State st = server.state;
    }
}
