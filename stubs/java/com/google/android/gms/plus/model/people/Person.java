/*
 * Plain stand-in for Google Play services' Person (a Google+ profile); Google's sign-in service
 * cannot be had here. Written from this project's calls: getId of Plus.PeopleApi.getCurrentPerson.
 */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id;

    public Person(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
