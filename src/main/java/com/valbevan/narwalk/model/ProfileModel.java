/*
 * Holds a user's profile summary (walked distance, photo, points, current and next rank, name,
 * badge count) as a mutable value object that can travel through an Android Parcel. writeToParcel
 * writes the seven fields in a fixed sequence, and CREATOR rebuilds an instance through the
 * protected Parcel constructor, which reads them back in that same sequence, so the two must
 * always be changed together.
 */
package com.valbevan.narwalk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileModel implements Parcelable {
    /**
     * Fields are package-private, so classes in the same package can reach them without the
     * getters; points and currentRank are held as strings, while nextRank and badges are ints.
     */
    int nextRank;
    int badges;
    String distanceWalk,profilePhoto,points,currentRank,fullName;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as read back in ProfileModel(Parcel)
        parcel.writeString(distanceWalk);
        parcel.writeInt(nextRank);
        parcel.writeString(profilePhoto);
        parcel.writeString(points);
        parcel.writeString(currentRank);
        parcel.writeString(fullName);
        parcel.writeInt(badges);
    }

    public ProfileModel(String distanceWalk, int nextRank, String profilePhoto, String points, String currentRank, String fullName, int badges) {
        this.distanceWalk = distanceWalk;
        this.nextRank = nextRank;
        this.profilePhoto = profilePhoto;
        this.points = points;
        this.currentRank = currentRank;
        this.fullName = fullName;
        this.badges = badges;
    }

    /**
     * Returning 0 declares that the flattened contents carry no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDistanceWalk() {
        return distanceWalk;
    }

    public void setDistanceWalk(String distanceWalk) {
        this.distanceWalk = distanceWalk;
    }

    public int getNextRank() {
        return nextRank;
    }

    public void setNextRank(int nextRank) {
        this.nextRank = nextRank;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getCurrentRank() {
        return currentRank;
    }

    public void setCurrentRank(String currentRank) {
        this.currentRank = currentRank;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getBadges() {
        return badges;
    }

    public void setBadges(int badges) {
        this.badges = badges;
    }

    /**
     * Android uses this static field to recreate instances from a Parcel; newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<ProfileModel> CREATOR = new Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel in) {
            return new ProfileModel(in);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };

    /**
     * Each read must match the type and position of the write at the same step; swapping two
     * string reads would silently swap values, and an int or string mismatch would misalign every
     * later field.
     */
    protected ProfileModel(Parcel in) {
        distanceWalk = in.readString();
        nextRank = in.readInt();
        profilePhoto = in.readString();
        points = in.readString();
        currentRank = in.readString();
        fullName = in.readString();
        badges = in.readInt();
    }
}
