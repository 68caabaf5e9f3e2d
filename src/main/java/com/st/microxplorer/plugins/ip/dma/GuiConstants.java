/*
 * Holds shared layout sizes, label texts and mouse-button codes for the DMA panels. Each pixel
 * size is a base value passed through STGuiConst.resizeInt, and sizes derived from others are
 * computed from those results, not from the base values. Several label constants share the same
 * text but stay separate names, so each can change on its own.
 */
package com.st.microxplorer.plugins.ip.dma;

import com.st.microxplorer.customgui.STGuiConst;

import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

public interface GuiConstants {

    int Border_HMarginCte = STGuiConst.resizeInt(10D);
    int Border_VMarginCte = STGuiConst.resizeInt(10D);
    int BorderBox_TopMarginCte = STGuiConst.resizeInt(20D);
    int Button_WidthCte = STGuiConst.resizeInt(70D);
    int Button_HeightCte = STGuiConst.resizeInt(23D);
    int Button_SeparatorCte = STGuiConst.resizeInt(10D);
    int Label_SmallWidthCte = STGuiConst.resizeInt(50D);
    int Label_WidthCte = STGuiConst.resizeInt(100D);
    int Field_HeightCte = STGuiConst.resizeInt(25D);
    int Field_SeparatorCte = STGuiConst.resizeInt(20D);
    int LabelField_SeparatorCte = STGuiConst.resizeInt(5D);
    int Combo_SmallWidthCte = STGuiConst.resizeInt(90D);
    int Combo_WidthCte = STGuiConst.resizeInt(120D);
    int Combo_HeightCte = STGuiConst.resizeInt(25D);
    int CheckBox_WidthCte = STGuiConst.resizeInt(120D);
    /**
     * As wide as a field is high, which makes a lone check box's cell square.
     */
    int CheckBoxAlone_WidthCte = Field_HeightCte;
    /**
     * Sized to fit three buttons and two separators; with unscaled bases that is 3*70 + 2*10 =
     * 230.
     */
    int Tab_MinimumWidthCte = Button_WidthCte * 3 + Button_SeparatorCte * 2;
    /**
     * Two thirds of the minimum width, with integer division; for 230 that is 460 / 3 = 153.
     */
    int Tab_MinimumHeightCte = Tab_MinimumWidthCte * 2 / 3;

    String Button_AddCte = "Add";
    String Button_DeleteCte = "Delete";

    // Labels for Dma Panel
    String Label_SecuredChannelCte = "Channel Secured";
    String Label_PrivilegedChannelCte = "Channel Privileged";
    String Label_SourceSecurityChannelCte = "Source Security";
    String Label_DestSecurityChannelCte = "Destination Security";
    String Label_ModeCte = "Mode";
    String Label_UseFifoCte = "Use Fifo";

    String Label_ThresHoldCte = "Threshold";
    String Label_IncrementAddressCte = "Increment Address";
    String Label_PeripheralCte = "Peripheral";
    String Label_MemoryCte = "Memory";
    String Label_SrcMemoryCte = "Src Memory";
    String Label_DstMemoryCte = "Dst Memory";
    String Label_DataWidthCte = "Data Width";
    String Label_BurstSizeCte = "Burst Size";

    int Label_HStandardAlignment = SwingConstants.LEFT;
    /**
     * Maps to AWT's BUTTON1, BUTTON2 and BUTTON3 (left, middle and right).
     */
    int Mouse_LeftButtonCte = MouseEvent.BUTTON1;
    int Mouse_MiddleButtonCte = MouseEvent.BUTTON2;
    int Mouse_RightButtonCte = MouseEvent.BUTTON3;
    String Label_GeneratorSignal = "Request generation Signal";
    String Label_GeneratorSignalPolarity = "Signal polarity";
    String Label_GeneratorRequestNumber = "Request number";
    String Label_SynchronizationSignal = "Synchronization signal";
    /**
     * Same text as Label_GeneratorSignalPolarity, just as the two request-number labels share
     * "Request number".
     */
    String Label_SynchronizationSignalPolarity = "Signal polarity";
    String Label_SynchronizationEnable = "Enable synchronization";
    String Label_EventEnable = "Enable event";
    String Label_SynchronizationRequestNumber = "Request number";
    String Label_UseMdma = "Use MDMA";
}
