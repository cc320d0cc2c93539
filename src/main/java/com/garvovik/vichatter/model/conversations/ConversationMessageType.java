/*
 * Maps numeric message-type codes to named constants. The codes are not contiguous: 6 and 8 to 10
 * have no constant.
 */
package com.garvovik.vichatter.model.conversations;

public enum ConversationMessageType {
    COMMON(0),
    FRIEND_REQUEST(1),
    GIFT(2),
    FRIEND_BREAK(3),
    FRIEND_REFUSE(4),
    ACCOUNT(5),
    FRIEND_ACCEPT(7),
    CLAN_REQUEST(11),
    CLAN_ACCEPT(12),
    CLAN_REFUSE(13);

    private int code;
    ConversationMessageType(int code){
        this.code=code;
    }

    public int getCode(){
        return code;
    }
    /**
     * Scans values() one by one and returns the first constant whose code matches. It returns null
     * for an unlisted code such as 6 or 9.
     */
    public static ConversationMessageType getByCode(int code){
        for(ConversationMessageType type:values()){
            if(type.getCode()==code) return type;
        }
        return null;
    }
}
