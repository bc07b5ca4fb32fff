package com.evroro.dmsapollo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;

/**
 * The phone's media provider: Robolectric's, plus the system's part of
 * MediaStore.createDeleteRequest, which Robolectric's lacks: the request (a pending intent whose
 * clip data holds the URIs) and, when the user confirms it, the deletion of those items.
 */
public class Media extends ContentProvider {
    /**
     * Robolectric's own media provider, which every call except call() is forwarded to. It is
     * static so that confirm() can reach it.
     */
    private static ContentProvider store;
    private static PendingIntent request;
    private static int requests;

    /** Puts the stand-in in front of Robolectric's media provider, once for each such provider. */
    static void install() {
        // If Media is already installed, it is skipped. Otherwise store would point at Media
        // itself and every forwarded call would loop back into it.
        ContentProvider current = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (!(current instanceof Media)) {
            store = current;
            // Creating Media under MediaStore.AUTHORITY puts it in place of the provider kept in
            // store.
            Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        }
    }

    /** The user confirms the delete request that sender starts: its items are deleted. False if sender is not one. */
    static boolean confirm(IntentSender sender) {
        // Only the latest request can be confirmed. Each call() replaces request, so the sender of
        // an older one no longer matches.
        if (request == null || !request.getIntentSender().equals(sender)) {
            return false;
        }
        ClipData uris = shadowOf(request).getSavedIntent().getClipData();
        for (int i = 0; i < uris.getItemCount(); i++) {
            // Deletes go straight to store, not through Media.
            store.delete(uris.getItemAt(i).getUri(), null, null);
        }
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Intent ask = new Intent(method);
        // A call without extras throws NullPointerException here.
        ask.setClipData(extras.getParcelable("clip_data", ClipData.class));
        // Each request its own pending intent, with its own URIs.
        request = PendingIntent.getActivity(getContext(), ++requests, ask, PendingIntent.FLAG_IMMUTABLE);
        Bundle answer = new Bundle();
        answer.putParcelable("result", request);
        return answer;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return store.query(uri, projection, selection, args, order);
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return store.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return store.delete(uri, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return store.update(uri, values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return store.openFile(uri, mode);
    }
}
