/*
 * Binds the views of RechargeFragment's layout to its fields and forwards their clicks to its
 * handler methods. inject looks up each id in source through the ButterKnife Finder, casts the
 * view to the field's type and stores it. For clickable views it also attaches an anonymous
 * OnClickListener that calls the matching no-argument method on target. reset later clears the
 * stored fields. findRequiredView fails when an id is missing, and the description string given
 * with each id names the field or method, so that failure says which binding broke.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class RechargeFragment$$ViewInjector
{
    /**
     * target is final so every anonymous listener can capture it, and each listener keeps target
     * reachable for as long as its view holds the listener. source is the object the Finder
     * searches, such as the root view that RechargeFragment.onCreateView passes to
     * ButterKnife.inject.
     */
    public static void inject(ButterKnife.Finder finder, final RechargeFragment target, Object source)
    {
        // Each cast throws ClassCastException if the layout element with this id is of another
        // type, so changing a widget type in the layout needs the field type changed too.
        target.mUrsView = ((TextView)finder.findRequiredView(source, R.id.urs, "field 'mUrsView'"));
        target.mRatioCommonPoint = ((ImageView)finder.findRequiredView(source, R.id.ratio_common_point, "field 'mRatioCommonPoint'"));
        target.mRatioConsignmentPoint = ((ImageView)finder.findRequiredView(source, R.id.ratio_consignment_point, "field 'mRatioConsignmentPoint'"));
        target.mRatioProPoint = ((ImageView)finder.findRequiredView(source, R.id.ratio_pro_point, "field 'mRatioProPoint'"));
        target.mRechargeNum = ((TextView)finder.findRequiredView(source, R.id.recharge_num, "field 'mRechargeNum'"));
        // Each of the five preset amount buttons is looked up once and used twice. It is stored in
        // a field so updateRechargeNum can toggle its selected state, and it is given a listener
        // that reports the click.
        View view50 = finder.findRequiredView(source, R.id.recharge_num_50, "field 'mRechargeNum50' and method 'onRechargeNum50Clicked'");
        target.mRechargeNum50 = ((Button)view50);
        // The listener ignores the clicked view v and calls the handler without arguments, so the
        // handler cannot tell which view fired; that is why each button gets its own listener.
        view50.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        target.onRechargeNum50Clicked();
                    }
                });
        // The 100 preset is bound the same way as the 50 button: it is stored for selection
        // changes and wired to onRechargeNum100Clicked.
        View view100 = finder.findRequiredView(source, R.id.recharge_num_100, "field 'mRechargeNum100' and method 'onRechargeNum100Clicked'");
        target.mRechargeNum100 = ((Button)view100);
        view100.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        target.onRechargeNum100Clicked();
                    }
                });
        // The 500 preset is wired the same way, and its handler passes 500 to updateRechargeNum.
        View view500 = finder.findRequiredView(source, R.id.recharge_num_500, "field 'mRechargeNum500' and method 'onRechargeNum500Clicked'");
        target.mRechargeNum500 = ((Button)view500);
        view500.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        target.onRechargeNum500Clicked();
                    }
                });
        // The 1000 preset follows the same pattern, and its handler passes 1000 to
        // updateRechargeNum.
        View view1000 = finder.findRequiredView(source, R.id.recharge_num_1000, "field 'mRechargeNum1000' and method 'onRechargeNum1000Clicked'");
        target.mRechargeNum1000 = ((Button)view1000);
        view1000.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        target.onRechargeNum1000Clicked();
                    }
                });
        // The 2000 preset is the last fixed amount; any other amount comes through the
        // recharge_num_other button below.
        View view2000 = finder.findRequiredView(source, R.id.recharge_num_2000, "field 'mRechargeNum2000' and method 'onRechargeNum2000Clicked'");
        target.mRechargeNum2000 = ((Button)view2000);
        view2000.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        target.onRechargeNum2000Clicked();
                    }
                });
        // The pro container is kept as a plain View with no cast, so the layout may use any view
        // type there; updateProVisibility only toggles its visibility.
        target.mRechargeTypeProContainer = finder.findRequiredView(source, R.id.recharge_type_pro_container, "field 'mRechargeTypeProContainer'");
        // These two pro-game views are stored without listeners; resetGameIfExpired hides the
        // detail button and resets the hint text through them.
        target.mProActivityDetailView = ((Button)finder.findRequiredView(source, R.id.pro_activity_detail, "field 'mProActivityDetailView'"));
        target.mProGameHintView = ((TextView)finder.findRequiredView(source, R.id.pro_game_hint, "field 'mProGameHintView'"));
        // Views bound only to a method are not kept in fields. The listener set here is the only
        // link to them, and reset has nothing to clear for them.
        finder.findRequiredView(source, R.id.recharge_type_common, "method 'onRechargeTypeCommonClicked'").setOnClickListener(new View.OnClickListener()
                                                                                                             {
                                                                                                                 public void onClick(View v)
                                                                                                                 {
                                                                                                                     target.onRechargeTypeCommonClicked();
                                                                                                                 }
                                                                                                             });
        finder.findRequiredView(source, R.id.recharge_type_consignment, "method 'onRechargeTypeConsignmentClicked'").setOnClickListener(new View.OnClickListener()
                                                                                                                 {
                                                                                                                     public void onClick(View v)
                                                                                                                     {
                                                                                                                         target.onRechargeTypeConsignmentClicked();
                                                                                                                     }
                                                                                                                 });
        // The three type rows call handlers that pass different numeric codes to setRechargeType,
        // which moves the checked indicator among the three ImageView fields stored above.
        finder.findRequiredView(source, R.id.recharge_type_pro, "method 'onRechargeTypeProClicked'").setOnClickListener(new View.OnClickListener()
                                                                                                      {
                                                                                                          public void onClick(View v)
                                                                                                          {
                                                                                                              target.onRechargeTypeProClicked();
                                                                                                          }
                                                                                                      });
        // This button opens the free-amount dialog instead of setting a fixed value.
        finder.findRequiredView(source, R.id.recharge_num_other, "method 'onRechargeNumOtherClicked'").setOnClickListener(new View.OnClickListener()
                                                                                                          {
                                                                                                              public void onClick(View v)
                                                                                                              {
                                                                                                                  target.onRechargeNumOtherClicked();
                                                                                                              }
                                                                                                          });
        finder.findRequiredView(source, R.id.choose_game, "method 'onChooseGameClicked'").setOnClickListener(new View.OnClickListener()
                                                                                                     {
                                                                                                         public void onClick(View v)
                                                                                                         {
                                                                                                             target.onChooseGameClicked();
                                                                                                         }
                                                                                                     });
        finder.findRequiredView(source, R.id.help_button, "method 'onHelpClicked'").setOnClickListener(new View.OnClickListener()
                                                                                                    {
                                                                                                        public void onClick(View v)
                                                                                                        {
                                                                                                            target.onHelpClicked();
                                                                                                        }
                                                                                                    });
        finder.findRequiredView(source, R.id.urs_container, "method 'onUrsContainerClicked'").setOnClickListener(new View.OnClickListener()
                                                                                                        {
                                                                                                            public void onClick(View v)
                                                                                                            {
                                                                                                                target.onUrsContainerClicked();
                                                                                                            }
                                                                                                        });
        // Nothing is checked here; the listener only forwards the tap, and
        // onConfirmRechargeClicked does all validation.
        finder.findRequiredView(source, R.id.confirm, "method 'onConfirmRechargeClicked'").setOnClickListener(new View.OnClickListener()
                                                                                                            {
                                                                                                                public void onClick(View v)
                                                                                                                {
                                                                                                                    target.onConfirmRechargeClicked();
                                                                                                                }
                                                                                                            });
    }

    /**
     * reset nulls exactly the thirteen fields that inject assigned, and no others. It does not
     * remove listeners, so views that outlive this call still call into target when tapped.
     */
    public static void reset(RechargeFragment target)
    {
        target.mUrsView = null;
        target.mRatioCommonPoint = null;
        target.mRatioConsignmentPoint = null;
        target.mRatioProPoint = null;
        target.mRechargeNum = null;
        target.mRechargeNum50 = null;
        target.mRechargeNum100 = null;
        target.mRechargeNum500 = null;
        target.mRechargeNum1000 = null;
        target.mRechargeNum2000 = null;
        target.mRechargeTypeProContainer = null;
        target.mProActivityDetailView = null;
        target.mProGameHintView = null;
    }
}
