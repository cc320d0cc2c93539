/*
 * Holds one decoded response made of a list of abilities, a user object and a receiver object.
 * Each part has a plain getter and setter pair, so a JSON mapper can fill it. Any part the payload
 * leaves out stays null.
 */
package com.garvovik.vichatter.model.common.userAbilitiesExecute;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing the decode, so extra fields sent by the
 * server do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAbilitiesExecute implements ApiResult {
    private List<AbilitiesFromUserAbilitiesExecute> abilities;
    private UserFromUserAbilitiesExecute user;
    private ReceiverFromUserAbilitiesExecute receiver;

    public List<AbilitiesFromUserAbilitiesExecute> getAbilities() {
        return abilities;
    }

    public void setAbilities(List<AbilitiesFromUserAbilitiesExecute> abilities) {
        this.abilities = abilities;
    }

    public UserFromUserAbilitiesExecute getUser() {
        return user;
    }

    public void setUser(UserFromUserAbilitiesExecute user) {
        this.user = user;
    }

    public ReceiverFromUserAbilitiesExecute getReceiver() {
        return receiver;
    }

    public void setReceiver(ReceiverFromUserAbilitiesExecute receiver) {
        this.receiver = receiver;
    }
}
