// Stand-in for the app's backend: profiles, photos, videos, comments, abilities and account purchases (common.userProfileGet/Edit, geo.*, photo.*, video.*, comments.*, profile.uploadAvatar, shop.abilities/accounts/buyAccount, common.userAbilitiesExecute, payments.checkout).
package stubserver;

class ProfileApi {

    ProfileApi(StubServer server) {
        State st = server.state;
    }
}
