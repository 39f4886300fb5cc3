package com.alvizo.abt.contents;

public class UrlContents {
}
