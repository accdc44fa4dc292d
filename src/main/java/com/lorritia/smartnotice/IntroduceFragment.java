/*
 * Shows one full-height page whose body is the markup held in Global.TIME_BASE_URL, in a WebView
 * with JavaScript on. onCreateView builds the page, and the WebView is paused and resumed along
 * with the fragment.
 */
package com.lorritia.smartnotice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorritia.smartnotice.common.Global;

/**
 * 소개 첫 페이지 (title_intro_1): Global.TIME_BASE_URL 의 소개 동영상(iframe)을 WebView 로 보여준다.
 */
public class IntroduceFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private WebView _webview;

    /**
     * Passes the section number through the arguments Bundle, which the framework keeps when it
     * re-creates the fragment, instead of through a constructor.
     */
    public static IntroduceFragment newInstance(int sectionNumber) {
        IntroduceFragment fragment = new IntroduceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public IntroduceFragment() { }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.introduce_fragment, container, false);

        _webview = (WebView) v.findViewById(R.id.webview_intro);

        // 동영상 플레이어(iframe)는 자바스크립트가 필요하다
        WebSettings webset = _webview.getSettings();
        webset.setJavaScriptEnabled(true);
        _webview.setWebChromeClient(new WebChromeClient());

        // The markup goes straight into a zero-margin body with 100% height on html and body, so
        // embedded content sized in percent can fill the WebView.
        String html = "<html style='height:100%'><body style='margin:0;height:100%'>" + Global.TIME_BASE_URL + "</body></html>";
        // With a null base URL the page gets about:blank as its origin, and relative URLs in the
        // markup have no base to resolve against.
        _webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // _webview is assigned in onCreateView, which the fragment lifecycle runs before onResume.
        _webview.onResume();
    }

    @Override
    public void onPause() {
        // 화면을 떠나면 동영상 재생을 멈춘다
        _webview.onPause();
        // The WebView is paused before the fragment's own onPause, while its view is still
        // attached.
        super.onPause();
    }
}
