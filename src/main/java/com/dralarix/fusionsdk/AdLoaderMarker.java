package com.dralarix.fusionsdk;

public interface AdLoaderMarker {
}
