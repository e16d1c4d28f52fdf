package com.fennoto.newlock;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fennoto.c.R;
import com.yydcdut.markdown.MarkdownConfiguration;
import com.yydcdut.markdown.MarkdownProcessor;
import com.yydcdut.markdown.MarkdownTextView;
import com.yydcdut.markdown.callback.OnLinkClickCallback;
import com.yydcdut.markdown.callback.OnTodoClickCallback;
import com.yydcdut.markdown.syntax.text.TextFactory;
import com.yydcdut.markdown.theme.ThemeSunburst;

/**
 * Screen that owns the policy text as an instance field and renders it once per onCreate call.
 * When the system recreates the activity, for example on rotation under default settings, onCreate
 * runs again and the whole string is parsed anew, because nothing parsed is written to or read
 * from savedInstanceState. BaseActivity supplies the shared screen behaviour, including
 * setHomeAndTitle.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    /**
     * The text is Markdown, but apostrophes, double quotes and the ampersand are written as HTML
     * character entities such as &#39;, &quot; and &amp;. How they display depends on the Markdown
     * parser, so new text should use the same form throughout. A plain double quote would also
     * need escaping as \" inside this Java literal.
     */
    private String content = "# **Sample Privacy Policy**\n" +
            "\n" +
            "**Introduction**\n" +
            "\n" +
            "Sample takes users&#39; information safety and privacy as our lifeline. Based on our basic principle &quot;Users&#39; needs are our first priority&quot;, we are committed to enhancing the transparency of information process, honoring your control of data and safeguarding your information and communication security.\n" +
            "\n" +
            "Sample adheres to the following privacy protection principles and is committed to providing you with more secure and reliable service:\n" +
            "\n" +
            "1. **1.Security Safeguard and Reliance.**  We try our best to prevent your information from breach, damage or loss via effective and reasonable information security technology and administrative process;\n" +
            "2. **2.Choice.**  We provide you convenient privacy management options so that you may make proper choices to control or manage your privacy;\n" +
            "3. **3.Protection of Communication Secret.**  We will strictly protect your communication secrets in compliance with the applicable laws and regulations;\n" +
            "4. **4.Reasonableness and Necessity.**  We will collect necessary data so that we can provide you and other users with better service in order to achieve products&#39; functions.\n" +
            "5. **5.Transparency.**  We endeavor to introduce our privacy policy in an easy and straightforward way and help you better understand our information process practice;\n" +
            "6. **6.Privacy by Design.**  We will follow the idea of &quot;privacy by design&quot; and consider privacy in all stages of product or service development, including multiple factors such as the laws, products and designs.\n" +
            "\n" +
            "This Privacy Policy mainly explains:\n" +
            "\n" +
            "1. **What information we collect.**\n" +
            "2. **How we use that information.**\n" +
            "3. **Your Rights.**\n" +
            "\n" +
            "We hope that you will read this Privacy Policy (this &quot;Privacy Policy&quot;) to understand how we collect and use information in order for you to further understand our services and to make appropriate selections.\n" +
            "\n" +
            "**By using Sample service, you agree to the contents contained in this policy. ** Unless otherwise defined herein, the terms used in this privacy policy shall have the same meanings as those defined in the Sample Service Agreement.\n" +
            "\n" +
            "Should you have any queries, please [contact us](https://www.sample.example/app-apk/privacy.html#contact).\n" +
            "\n" +
            "**Information We Collect**\n" +
            "\n" +
            "Based on the principle of lawfulness, fairness and necessity, we will only collect the following information that is necessary for the purpose of achieving the product&#39;s function.\n" +
            "\n" +
            "1. **1.1**** Information you provide to us**\n" +
            "  1. **1.1.1 Information you provide to us when registering an account.**\n" +
            "\n" +
            "For example, the nickname and phone number provided by you when registering a QQ or WeChat account.\n" +
            "\n" +
            "  1. **1.1.2 Information you upload whilst using our services.**\n" +
            "\n" +
            "For example, your uploaded profile picture and pictures shared whilst using QQ or WeChat.\n" +
            "\n" +
            "  1. **1.1.3 Information provided by you via our customer service or whilst participating in our activities.**\n" +
            "\n" +
            "For example, the questionnaire you completed when participating in our online activities may include your name, contact number, home address or other related information.\n" +
            "\n" +
            "**Some of our service may need you to provide your selected sensitive personal information to achieve specific functions. If you choose not to provide such information, you may not be able to use specific functions in the service, but it will not affect the usage of other functions. If you provide your sensitive information for us voluntarily, you agree that we process your Personal Sensitive Information in accordance with the purposes and methods provided in this policy.**\n" +
            "\n" +
            "1. **1.2**** Information we may collect when you use our services**\n" +
            "  1. **1.2.1 Server Logs. We may automatically collect and store relevant information as the service log when you use our services.**\n" +
            "    1. 1)  **Device Information.**  For example, device model, operating system version, unique device identifier (&quot;UDID&quot;), battery, signal strength, and other information.\n" +
            "    2. 2)  **Software Information.**  For example, software version and browser type. To ensure the security of the operating environment or to provide the necessary services, we will collect information in relation to your usage of mobile applications and other softwares.\n" +
            "    3. 3)  **IP Address.**\n" +
            "    4. 4)  **Service Logs.**  For example, information collected when you use our services to search or view, crash logs information, recommended sites and other information.\n" +
            "    5. 5)  **Communication Logs.**  For example, the accounts you communicated with, the time and period when you use our communication services.\n" +
            "  2. **1.2.2 Location data.**  We may collect location data of your device when you use the location-related services, in order to provide relevant service for you.\n" +
            "    1. 1) We may collect your geographic location data via [IP address](https://privacy.qq.com/noun-en.htm#ip), [GPS](https://privacy.qq.com/noun-en.htm#gps), [Wi-Fi](https://privacy.qq.com/noun-en.htm#wifi), or [base station](https://privacy.qq.com/noun-en.htm#jz) when you use the services;\n" +
            "    2. 2) Geographic location data provided by you or by other users when using the services. For example, the location data detailed in your account, or geographical indications contained in photos shared by you or other users;\n" +
            "  3. **1.2.3 Other relevant information.**  For you to better use our product or service, we will collect relevant information, for example, the friends list, group list information, and voice print. Also, if you choose to turn on &quot;import contacts&quot; feature we will encrypt name and phone number of your contacts and collect encrypted information in order to connect you with people you know who also use our service.\n" +
            "2. **1.3**** Your information contained in the information shared by other users.**\n" +
            "\n" +
            "For example, photos or videos published by other users may contain your information.\n" +
            "\n" +
            "1. **1.4**** Information from third-party partners.**\n" +
            "\n" +
            "We may have cooperation with third-party partners. Therefore, we may obtain the information that is shared or generated when you use a third-party service. For example, when you log in a third-party service with your WeChat or QQ account, we will know the name of such service and your log-in time so that it will be convenient for you to manage the authorization. Please read the third-party service user agreement or privacy policy carefully.\n" +
            "\n" +
            "**How We Use the Information We Collect**\n" +
            "\n" +
            "Subject to applicable laws and regulations or agreements with users, we may use the collected information in the following ways.  If we use your information for purposes beyond the following purposes, we will explain to you again and ask for consent.\n" +
            "\n" +
            "1. **2.1**** To provide you with our services.**\n" +
            "2. **2.2**** To meet your personal needs.** For example, language settings, location settings and other personalized services.\n" +
            "3. **2.3**** Product development and optimization.** For example, when our systems have malfunctions, we will record and analyze the information generated when the system crashes, so as to further optimize our services.\n" +
            "4. **2.4**** To ensure security.** For example, we will use your information for identity authentication, safety precautions, anti-fraud monitoring, storage and backup, customer safety service and other applications. For example, the safety software downloaded or installed by you will detect malicious programs or viruses, or identify fraudulent information.\n" +
            "5. **2.5**** To recommend ads, news etc. that you may be interested in to you.**\n" +
            "6. **2.6**** To evaluate and improve the effect of ads and other promotions in our services.**\n" +
            "7. **2.7**** To manage software.** For example, software certification and software updates, etc.\n" +
            "8. **2.8**** To include your participation in survey activities about our product and services.**\n" +
            "\n" +
            "Subject to applicable laws and regulations, in order to provide you with a better user experience and to improve our services, or upon your consent, we may apply the information collected from certain services to other services provided by us. For instance, we may use your information collected or generated when you use our certain services to show you personalized content or advertisement and for user analysis and statistic service.\n" +
            "\n" +
            "To ensure the security of our services, and to help us further understand the state of performance of our applications, we may record relevant information, for example, the frequency of your usage, crash logs information, overall usage, performance data and source of application. We do not link the information we store within the mobile analytics software to personally identifiable information you submit within the mobile application.\n" +
            "\n" +
            "**How We Use Cookies and Relevant Technologies**\n" +
            "\n" +
            "We and our third party partners may collect your information via safely inserted [Cookie and relevant technologies](https://privacy.qq.com/noun-en.htm#xxsj), for the purposes for providing you with more personalized user experience and service. We will strictly require such third party partners to observe relevant requirements of this policy.\n" +
            "\n" +
            "You may set or mange Cookie via your browser settings. But please be noted that you may not enjoy the best service experience and certain service may not be used if you stop using Cookie. If you hope to learn more information about the security of Cookie, you may refer to the [Cookie Policy Statement](https://privacy.qq.com/cookie-en.htm).\n" +
            "\n" +
            "**Information You Share**\n" +
            "\n" +
            "Our services may allow you to share your relevant information with your friends and family and other users. For example, you can share texts and pictures publicly in your &quot;WeChat Moments&quot;. Please be noted that such information may contain sensitive information including your personal identity information and personal property information. Please prudently consider disclosure of your relevant personal sensitive information.\n" +
            "\n" +
            "You may control the scope of information shared by you and you may also delete the information publicly shared using the service setting or according to our guidance.  **Please note such information may still have been retained independently by other users or unrelated third parties which we are not able to control.**\n" +
            "\n" +
            "**How to Manage Your Own Information**\n" +
            "\n" +
            "1. 5.1You may access, amend and delete information provided by you during the registration of your account or other personal information when using our services, or contact us via the notice guidelines.  **The scope and the way in which you access, amend or delete your personal information depend on the service you use.**  For example, when using geographical related service, to stop sharing your geographical information, you can stop it by turning off cellphone positioning function, or according to methods provided by software and hardware service providers and communication service providers. Please read relevant guidance carefully.\n" +
            "2. 5.2 **We will collect and use your information only for achieving the functions of our products or services in accordance with this policy.**  If you find that our collection or use of your personal information is not in accordance with the laws, administrative regulations or the agreement of both parties, you can require us to delete such information. If you find that we have collected or stored your wrong personal information, you can also require us to correct it. Please contact us via the contact details listed in this Privacy Policy.\n" +
            "3. 5.3For account security purposes, we may ask you to verify your identity before we allow you to access, amend and delete relevant information.\n" +
            "4. 5.4Please understand that due to technical limitations, legal or regulatory requirements, we may not be able to meet all your requests. We endeavor to respond to your requests within a reasonable period of time.\n" +
            "\n" +
            "**Information We Share**\n" +
            "\n" +
            "We will strictly limit the sharing of information in accordance with the laws and regulations, for example:\n" +
            "\n" +
            "1. 6.1We may share your personal information with a third party other than our data processors with your prior consent;\n" +
            "2. 6.2For the purpose of external processing, we may share your personal information with third-party business partners (third-party service providers, contractors, agents, advertising partners, application developers etc., for example, the telecommunication service providers who send out emails and push notifications on our behalf, or the map service providers who provide us with location service) (they may not be located in your jurisdiction), and require them to follow our instructions, the Privacy Policy and any other relevant confidentiality and security measures to process the above information for us and for the purposes of:\n" +
            "  1. 6.2.1 Providing you with our services;\n" +
            "  2. 6.2.2 Implementing the purpose of the section &quot;How We Use the Information We Collect&quot;;\n" +
            "  3. 6.2.3 Performing our obligations and excising our rights as provided in the Sample Service Agreement and this Privacy Policy;\n" +
            "  4. 6.2.4 Understanding, maintaining and improving our services.\n" +
            "\n" +
            "Should we share your personal information with third parties mentioned above, we will use encryption, anonymization or other means to protect your information security.\n" +
            "\n" +
            "1. 6.3With the development of our business, when mergers, acquisitions, asset transfer or other transactions happens, we will inform you of such circumstances by pushing notifications or notices, and continue to protect or require new controllers to continue to protect your personal information in accordance with the applicable laws and regulations and the standard of protection which will not be lower than that under this Privacy Policy.\n" +
            "2. 6.4We may use the collected information for big data analysis. For example, We may use collected information for analysis to generate urban heat map or industry insight report which contains no personal identifiable information. We may make it public and share it with our partners the post-processed information that does not contain personal identifiable information, to understand how users utilize our services or to enable the public to better understand the overall use of our services and other purposes.\n" +
            "3. 6.5We may disclose your personal information due to the following purposes:\n" +
            "  1. 6.5.1 To comply with the applicabl laws and regulations;\n" +
            "  2. 6.5.2 To comply with court decisions, rulings or requirements of other legal procedures;\n" +
            "  3. 6.5.3 To comply with the requirements of relevant government agencies or other relevant legally authoritative entities;\n" +
            "  4. 6.5.4 We have reasons to believe that we need to comply with applicable laws and regulations;\n" +
            "  5. 6.5.5 Reasonable and necessary purposes to implement relevant service agreements or this Privacy Policy, or to protect public interest, personal safety and property and other legitimate rights of our clients, ourselves, our affiliates, our users or employees.\n" +
            "\n" +
            "**Information We May Send to You**\n" +
            "\n" +
            "1. 7.1Push notifications\n" +
            "\n" +
            "When you use our services, we may send emails, text messages, news or push notifications to you. You may follow the relevant notice to unsubscribe on the device.\n" +
            "\n" +
            "1. 7.2Service announcements\n" +
            "\n" +
            "We may send you announcements related to service if necessary (for example, the suspension of certain service due to system maintenance). You may not be able to cancel these non-promotional service-related announcements.\n" +
            "\n" +
            "**Place and Period of Information Retention**\n" +
            "\n" +
            "1. 8.1Where we store information\n" +
            "\n" +
            "We will store users personal information collected within mainland China within the territory in accordance with applicable laws and regulations.\n" +
            "\n" +
            "1. 8.2Period of information retention\n" +
            "\n" +
            "In general, we will retain your personal information in the shortest possible time to fulfill the purpose of collection of such information. However, for the following purposes, we may change the retention period for the purposes of compliance:\n" +
            "\n" +
            "  1. 8.2.1 To comply with the relevant laws and regulations;\n" +
            "  2. 8.2.2 To comply with court decisions, rulings or requirements of other legal procedures;\n" +
            "  3. 8.2.3 To comply with the requirements of relevant government agencies or other legally authoritative entities;\n" +
            "  4. 8.2.4 We have reasons to believe that we need to comply with applicable laws and regulations;\n" +
            "  5. 8.2.5 Reasonable and necessary purposes to implement relevant service agreements or this Privacy Policy, or to protect public interest and to protect personal safety and property and other legitimate rights and interests of our clients, ourselves, our affiliates, our users or employees.\n" +
            "\n" +
            "Should the operation of our products or service terminate, we will inform you in the form of push notifications, announcements, etc., and delete or anonymize your personal information within a reasonable period of time.\n" +
            "\n" +
            "**Information Security**\n" +
            "\n" +
            "We take security measures to protect your information against loss, improper use, unauthorized access or disclosure.\n" +
            "\n" +
            "1. 9.1We will strictly protect users communication in accordance with the applicable laws and regulations.\n" +
            "2. 9.2We will work within the reasonable security standards and use a variety of security measures to protect the security of information. For example, we will use encryption technologies (such as TLS, [SSL](https://privacy.qq.com/noun-en.htm#ssl)), anonymization and other means to protect your personal information.\n" +
            "3. 9.3We have established a specialized management, process and organization system to ensure information security. For example, we strictly restrict the scope of personnel who can access information, and require them to comply with their confidentiality obligations and conduct audits.\n" +
            "4. 9.4In the event of a breach of security incident of personal information, we will activate emergency response plan to prevent the expansion of such security incident and inform you in the form of push notifications, public announcements and etc.\n" +
            "\n" +
            "**Advertisements**\n" +
            "\n" +
            "We may use your information to provide you with more relevant advertisements on relevant sites, apps, and other channels.\n" +
            "\n" +
            "You can learn more at [About Our Advertising](https://privacy.qq.com/advertisement-en.htm).\n" +
            "\n" +
            "**Protection of Minors**\n" +
            "\n" +
            "We attach great importance to the protection of personal information of minors. In accordance with the relevant laws and regulations, if you are a minor under 18 years old, you would be required to obtain you parents&#39; or legal guardian&#39;s consent prior to using Sample service. If you are the guardian of a minor and have queries in relation to your minors&#39; personal information, please contact us through the contact details provided in Section 13 below.\n" +
            "\n" +
            "**Application Scope**\n" +
            "\n" +
            "All of our services are subject to this Privacy Policy. However, some services have their own specific privacy guidance/statement, such  **specific privacy guidance/statement describe how we process your information in the service more specifically. If this Privacy Policy is inconsistent with the privacy guidance/statement of a particular service, the privacy policy of that particular service shall prevail.**\n" +
            "\n" +
            "Please note this Privacy Policy is not applicable to services provided by other companies or individuals. For example, you may log in services provided by other companies or individuals with WeChat account.\n" +
            "\n" +
            "Your use of such third-party services is subject to the terms and privacy policy of such third-party services (rather than this Privacy Policy), and you need to read their privacy practice carefully.\n" +
            "\n" +
            "**Contact Us**\n" +
            "\n" +
            "Should you have any enquiries in relation to this Privacy Policy or other related matters, please contact us via http://www.sample.example. In accordance with the provided guidelines, you may also complete the relevant details and send your queries\n" +
            "\n" +
            "Address: Sample Legal Department- Data &amp; Privacy Centre, Sample Building, 1 Example Road, Example District, Example City, Example Province, China.\n" +
            "\n" +
            "Postcode: 000000\n" +
            "\n" +
            "We will review your queries and reply within 30 days after verifying your user identity.\n" +
            "\n" +
            "**Changes to Privacy Policy**\n" +
            "\n" +
            "We may update and revise this Privacy Policy from time to time, and if such changes result in a substantial impairment of your rights under this Privacy policy, we will notify you by sending you an e-mail and by reminding you at prominent place on the webpage before the changes take effect.  **Under such circumstances, if you continue to use our services, you will be deemed to have agreed to be bound by the updated policy.**\n" +
            "\n" +
            "Last updated: 2018/06/13";

    /**
     * Sets up the screen in a fixed order: superclass setup, then the layout, then the inherited
     * title helper, then the view lookup, and only then rendering. The view lookup cannot move
     * above setContentView, because before inflation the lookup finds nothing. The whole Markdown
     * parse also runs here, on the calling thread, so the styled text is ready by the time
     * onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Activity superclass must run its own onCreate first; Android throws an exception if
        // an activity's onCreate returns without calling it.
        super.onCreate(savedInstanceState);
        // Inflates activity_privacy_policy and makes it the window content; every findViewById
        // below searches this layout, so the layout must contain a view with the id
        // txt_md_show_rx.
        setContentView(R.layout.activity_privacy_policy);
        // Inherited helper from BaseActivity, called after the layout exists and before the text
        // is rendered; its own effect is defined in BaseActivity.
        setHomeAndTitle();
        // The generic findViewById infers MarkdownTextView from the variable type. If the layout
        // has no view with this id the result is null and the next call throws a
        // NullPointerException; if the view there is some other type the assignment throws a
        // ClassCastException instead.
        final MarkdownTextView markdownTextView = findViewById(R.id.txt_md_show_rx);
        // Without a movement method a TextView draws link spans but ignores taps on them;
        // LinkMovementMethod routes touch events to the ClickableSpan under the finger.
        // getInstance returns one shared instance, so no new object is created each time the
        // screen opens. Setting it before the text is only a matter of order; either order gives
        // working links.
        markdownTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Renders the content field into the view. The field is passed explicitly, so markdown()
        // could render any other Markdown string into any TextView without changes.
        markdown(markdownTextView, content);
    }

    private void markdown(final TextView textView, String content) {
        MarkdownConfiguration markdownConfiguration = new MarkdownConfiguration.Builder(this)
                .setDefaultImageSize(50, 50)
                .setBlockQuotesLineColor(0xff33b5e5)
                .setHeader1RelativeSize(1.6f)
                .setHeader2RelativeSize(1.5f)
                .setHeader3RelativeSize(1.4f)
                .setHeader4RelativeSize(1.3f)
                .setHeader5RelativeSize(1.2f)
                .setHeader6RelativeSize(1.1f)
                .setHorizontalRulesColor(0xff99cc00)
                .setCodeBgColor(0xffff4444)
                .setTodoColor(0xffaa66cc)
                .setTodoDoneColor(0xffff8800)
                .setUnOrderListColor(0xff00ddff)
                .setHorizontalRulesHeight(1)
                .setLinkFontColor(0xFF0000FF)
                .showLinkUnderline(false)
                .setTheme(new ThemeSunburst())
                .setOnLinkClickCallback(new OnLinkClickCallback() {
                    // The library calls this when a parsed link span is tapped, passing the tapped
                    // view and the link string from the Markdown source, such as the target of the
                    // contact link in the policy text.
                    @Override
                    public void onLinkClicked(View linkView, String link) {
                    }
                })
                .setOnTodoClickCallback(new OnTodoClickCallback() {
                    @Override
                    public CharSequence onTodoClicked(View view, String line, int lineNumber) {

                        // Returns the text the view already shows, so the result of a tap is the
                        // existing content; view, line and lineNumber are not read.
                        return textView.getText();
                    }
                })
                .build();
        // The processor gets the Activity as its Context. Only local variables refer to the
        // processor and the configuration, so both can be reclaimed once markdown() returns, apart
        // from whatever the spans in the parsed text still hold.
        MarkdownProcessor processor = new MarkdownProcessor(this);
        // TextFactory produces spans suited to a plain TextView. The factory decides which span
        // objects parse() creates for each syntax element, so it must be set before parsing.
        processor.factory(TextFactory.create());
        // Applies the sizes, colours, theme and callbacks built above; a parse run before this
        // call would not use these settings.
        processor.config(markdownConfiguration);
        // parse works synchronously and returns a CharSequence that carries the spans for
        // headings, bold runs, lists and links. Setting it on the view shows the styled result,
        // and the movement method set in onCreate makes its link spans respond to taps.
        textView.setText(processor.parse(content));
    }

}
